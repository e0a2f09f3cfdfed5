/*
 * Base of bottom sheets: subclasses give the layout id, and the sheet inflates it as its view.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet over the screen: inflates its layout.
 */
abstract class BaseModalFragment : BottomSheetDialogFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    /** Closes the sheet without calling the sheet's own onDismiss. */
    fun dismissSilently() {
        // Calls DialogFragment's onDismiss directly, which skips any override in this sheet's
        // subclasses; requireDialog throws when the sheet has no dialog.
        super.onDismiss(requireDialog())
    }
}
