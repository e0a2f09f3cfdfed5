/*
 * Shows one image in a dialog: createArguments packs the URL, and onCreateView builds a plain
 * ImageView and has ImageLoader load that URL into it.
 */
package bi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import gh.ImageLoader

/** A picture of the chat, shown large. */
class ImageDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).also { ImageLoader.loadImage(it, requireArguments().getString(ARG_URL)) }

    companion object {
        private const val ARG_URL = "ru.goulash.sytyikorol.ImageDialogFragment.URL"

        fun createArguments(url: String) = bundleOf(ARG_URL to url)
    }
}
