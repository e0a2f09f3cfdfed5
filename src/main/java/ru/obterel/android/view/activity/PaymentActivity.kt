/*
 * Shows a payment page in a full-screen WebView and reports the outcome as the activity result.
 * Callers use start or open, which set the intent extras that onCreate reads. start also passes a
 * bank link that is opened first; if nothing can open it, the screen ends with APP_NOT_FOUND.
 * Later navigations in the page are matched by substring against the success and fail markers, and
 * the first match sets the result and finishes.
 */
package ru.obterel.android.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * A payment page (3-D Secure) in a web view. It closes with RESULT_OK once the page goes on to the
 * success address, or with RESULT_CANCELED on the fail address or back.
 */
class PaymentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Markers are substrings, not whole addresses. With no extras, a page URL ending in
        // ?success=1 finishes with RESULT_OK, and one ending in ?success=0 finishes with
        // RESULT_CANCELED.
        val successUrl = intent.getStringExtra(EXTRA_SUCCESS_URL) ?: DEFAULT_SUCCESS
        val failUrl = intent.getStringExtra(EXTRA_FAIL_URL) ?: DEFAULT_FAIL
        intent.getStringExtra(EXTRA_INTENT_URL)?.let { link ->
            // An SBP payment goes on in the bank's app; its page is the way back.
            val bank = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))
            // When no activity can handle the link, the screen ends before any web view is
            // created, and return leaves onCreate.
            if (bank.resolveActivity(packageManager) == null) {
                finishWith(APP_NOT_FOUND)
                return
            }
            startActivity(bank)
        }
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Success is checked first, so a URL containing both markers counts as success.
                // Returning true stops the WebView from loading the URL; false lets it load in
                // place.
                return when {
                    url.contains(successUrl) -> finishWith(Activity.RESULT_OK)
                    url.contains(failUrl) -> finishWith(Activity.RESULT_CANCELED)
                    else -> false
                }
            }
        }
        // WebView does not call shouldOverrideUrlLoading for loadUrl, so only navigations after
        // this first page are matched.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    private fun finishWith(result: Int): Boolean {
        setResult(result)
        finish()
        return true
    }

    companion object {
        const val requestCode = 3001

        private const val EXTRA_URL = "ru.goulash.sytyikorol.extra.PAYMENT_URL"
        private const val EXTRA_SUCCESS_URL = "ru.goulash.sytyikorol.extra.PAYMENT_SUCCESS_URL"
        private const val EXTRA_INTENT_URL = "ru.goulash.sytyikorol.extra.PAYMENT_INTENT_URL"
        const val APP_NOT_FOUND = 66
        private const val EXTRA_FAIL_URL = "ru.goulash.sytyikorol.extra.PAYMENT_FAIL_URL"
        private const val DEFAULT_SUCCESS = "success=1"
        private const val DEFAULT_FAIL = "success=0"

        /**
         * Opens a bank's app by its SBP link for the fragment's result: RESULT_OK once paid,
         * [APP_NOT_FOUND] when no app takes the link.
         */
        @Suppress("DEPRECATION")
        fun start(fragment: Fragment, url: String, intentUrl: String, bankInvoiceId: String) {
            // No success extra is set here, so success uses the default marker. An empty
            // bankInvoiceId leaves the fail extra null, so fail uses the default marker as well.
            val intent = Intent(fragment.requireContext(), PaymentActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_INTENT_URL, intentUrl)
                .putExtra(EXTRA_FAIL_URL, bankInvoiceId.ifEmpty { null })
            fragment.startActivityForResult(intent, requestCode)
        }

        /** Opens the page for the fragment's result; null success or fail addresses take the shop's. */
        @Suppress("DEPRECATION")
        fun open(fragment: Fragment, url: String, successUrl: String?, failUrl: String?) {
            val intent = Intent(fragment.requireContext(), PaymentActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_SUCCESS_URL, successUrl)
                .putExtra(EXTRA_FAIL_URL, failUrl)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
