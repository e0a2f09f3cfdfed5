/*
 * Base of Moxy dialog fragments. Subclasses give a layout id and may set a height percentage and a
 * side margin, both of which are applied to the dialog's window in onStart. The class also finds
 * components by type, and shows errors and messages as toasts.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import moxy.MvpAppCompatDialogFragment

/**
 * A dialog screen: inflates its layout and finds its components.
 */
abstract class BaseDialogFragment : MvpAppCompatDialogFragment() {

    abstract val layoutId: Int

    /** The dialog's height in percent of the screen's; null leaves it as the layout makes it. */
    open val height: Int? = null

    /**
     * The window exists only once the dialog is shown, so its size is set here, on every start.
     */
    override fun onStart() {
        super.onStart()
        applyDialogMargin()
        // When a height is set, this second setLayout also makes the width match the parent,
        // replacing the width set by the margin. A height of 80 on a screen 2000 px tall gives
        // 1600 px.
        height?.let { percent ->
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.displayMetrics.heightPixels * percent / 100
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    /**
     * Throws IllegalStateException, naming the type and the dialog, when Components finds nothing;
     * hasComponent lets a caller check first.
     */
    fun <T> getComponent(type: Class<T>): T =
        Components.find(this, type) ?: error("No ${type.simpleName} for ${javaClass.simpleName}")

    fun <T> hasComponent(type: Class<T>): Boolean = Components.find(this, type) != null

    /** The space, in dp, that the dialog keeps from the screen's sides; 0 leaves its width alone. */
    open val dialogMargin: Int = 0

    private fun applyDialogMargin() {
        if (dialogMargin > 0) {
            // Converts dp to px: 16 dp at density 3 is 48 px, so the window is 96 px narrower than
            // the screen and wraps its content's height.
            val margin = (dialogMargin * resources.displayMetrics.density).toInt()
            dialog?.window?.setLayout(resources.displayMetrics.widthPixels - 2 * margin, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** Tells the user that something failed, with the error's message when it has one. */
    open fun showError(e: Throwable) {
        // A throwable without a message shows the common error text instead.
        Toast.makeText(requireContext(), e.message ?: getString(ru.obterel.android.R.string.error_common), Toast.LENGTH_LONG).show()
    }

    /** Tells the user something, briefly. */
    fun showMessage(resId: Int) {
        Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT).show()
    }

    open fun showError() {
        // Shows the common error text when there is no throwable to take a message from.
        Toast.makeText(requireContext(), ru.obterel.android.R.string.error_common, Toast.LENGTH_LONG).show()
    }
}
