/*
 * Shows a Toast using the fragment's context, so the fragment must be attached.
 */
package message

import android.widget.Toast
import androidx.fragment.app.Fragment

/** Short messages to the user. */
object MessageHelper {
    fun show(fragment: Fragment, text: String, duration: Int) {
        Toast.makeText(fragment.requireContext(), text, duration).show()
    }
}
