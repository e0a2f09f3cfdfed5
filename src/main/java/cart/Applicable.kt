/*
 * Dialog parts implement this to commit their pending selection on confirm.
 */
package cart

/** A part of a dialog that applies what the user chose there when the dialog's button is tapped. */
interface Applicable {
    fun apply()
}
