package extensions

import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Both read the fragment's context at call time, so a toast from a late callback is dropped once
 * the fragment is detached.
 */
object ToastHelper {
    /** Shows the text over the fragment's screen, if it is still attached. */
    fun show(fragment: Fragment, text: CharSequence, duration: Int) {
        fragment.context?.let { Toast.makeText(it, text, duration).show() }
    }

    /** Shows the string resource over the fragment's screen, if it is still attached. */
    fun showToast(fragment: Fragment, resId: Int, duration: Int) {
        fragment.context?.let { Toast.makeText(it, resId, duration).show() }
    }
}
