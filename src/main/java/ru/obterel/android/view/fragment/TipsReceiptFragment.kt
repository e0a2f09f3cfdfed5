/*
 * Shows the receipt after a tip is paid: the presenter, created with the order id from the
 * arguments, drives the progress, timeout text and content views and finally supplies a receipt
 * URL. loadReceipt stores that URL and shows it in a WebView with JavaScript and DOM storage
 * enabled. The share button sends the same stored URL as plain text through a system chooser, so
 * it relies on loadReceipt having run first.
 */
package ru.obterel.android.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import di.AppComponent
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.TipsReceiptView
import navigation.Router
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentOrderTipsReceiptBinding
import ru.obterel.android.presenter.TipsReceiptPresenter
import base.BaseFragment
import base.viewBinding
import javax.inject.Inject
import javax.inject.Provider

class TipsReceiptFragment : BaseFragment(), TipsReceiptView {

    private val binding by viewBinding(FragmentOrderTipsReceiptBinding::bind)

    /**
     * Set only by loadReceipt; until then sharing puts null text in the intent.
     */
    private var receiptUrl: String? = null

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: TipsReceiptPresenter

    @Inject
    lateinit var presenterProvider: Provider<TipsReceiptPresenter>

    @ProvidePresenter
    fun providePresenter(): TipsReceiptPresenter {
        val presenter = presenterProvider.get()
        // An absent order id argument yields Int.MIN_VALUE.
        val orderId = requireArguments().getInt(ARG_ORDER_ID, Int.MIN_VALUE)
        presenter.setOrderId(orderId)
        return presenter
    }

    override val layoutId: Int = R.layout.fragment_order_tips_receipt

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so router and presenterProvider are set when the
        // base class's onCreate runs.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.back.setOnClickListener { onBackClick(it) }
        binding.toolbar.title.text = getString(R.string.toolbar_tips_receipt_fragment)
        binding.shareButton.setOnClickListener { onShareClick(it) }
    }

    override fun showProgress(show: Boolean) {
        binding.progress.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Only shows; nothing in this class hides the timeout text or content again.
     */
    override fun showTimeout() {
        binding.timeoutText.visibility = View.VISIBLE
    }

    override fun showContent() {
        binding.content.visibility = View.VISIBLE
    }

    override fun loadReceipt(url: String) {
        receiptUrl = url
        binding.webContainer.visibility = View.VISIBLE
        // JavaScript, DOM storage and automatic window opening are enabled before loadUrl, so the
        // first load of the receipt page already uses them.
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.loadUrl(url)
    }

    companion object Factory {

        private const val ARG_ORDER_ID = "ru.goulash.sytyikorol.extra.ORDER_ID"

        fun newInstance(orderId: Int?): Fragment {
            val args = Bundle()
            // orderId must not be null, since the !! throws on null.
            args.putInt(ARG_ORDER_ID, orderId!!)
            val fragment = TipsReceiptFragment()
            fragment.arguments = args
            return fragment
        }

        private fun TipsReceiptFragment.onBackClick(view: View) {
            router.exit()
        }

        private fun TipsReceiptFragment.onShareClick(view: View) {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            // Asks for the share target to open as a separate document in recents.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            sendIntent.putExtra(Intent.EXTRA_TEXT, receiptUrl)
            startActivity(Intent.createChooser(sendIntent, getString(R.string.toolbar_tips_receipt_fragment)))
        }
    }
}
