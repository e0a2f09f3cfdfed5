/*
 * Shows a web page in the layout's WebView. The address comes from the arguments that newInstance
 * writes, and the view stays blank when that address is empty.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.core.os.bundleOf
import base.BaseFragment
import ru.obterel.android.R

/**
 * The feedback page that a feedback push links to.
 */
class FeedbackFragment : BaseFragment() {

    override val layoutId: Int = R.layout.fragment_feedback

    val deepLink: String
        get() = requireArguments().getString(ARG_DEEP_LINK).orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page loads again on every view creation, for example after the view is recreated.
        if (deepLink.isNotEmpty()) view.findViewById<WebView>(R.id.web_view).loadUrl(deepLink)
    }

    companion object {
        private const val ARG_DEEP_LINK = "ru.goulash.sytyikorol.extra.FEEDBACK.DEEP_LINK"

        fun newInstance(deepLink: String) = FeedbackFragment().apply {
            arguments = bundleOf(ARG_DEEP_LINK to deepLink)
        }
    }
}
