/*
 * A sink that receives text piece by piece for a formatter to lay out.
 */
package formatting

/** Text typed into a template: each character goes to the next free place. */
interface TextFormatter {
    fun append(text: String?)
}
