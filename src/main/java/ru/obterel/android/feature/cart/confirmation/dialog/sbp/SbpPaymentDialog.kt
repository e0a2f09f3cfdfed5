/*
 * Shows a searchable bank list for an SBP payment and hands the chosen payment to PaymentActivity.
 * newInstance stores three strings in the fragment arguments, and providePresenter reads them back
 * into a fresh presenter. The presenter then drives the dialog through showBanks, setLoading and
 * openPaymentApp. Each search edit is passed to filterBanks. The activity result either opens the
 * order screen or shows an error message.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.sbp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseDialogFragment
import base.viewBinding
import di.PaymentComponent
import java.util.Locale
import xf.SbpMembersResponse.Member
import javax.inject.Inject
import javax.inject.Provider
import navigation.Router
import ru.obterel.android.presenter.SbpPaymentPresenter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogSbpPaymentBinding
import ru.obterel.android.view.activity.PaymentActivity
import adapter.SbpMemberAdapter
import kh.SbpPaymentView
import utils.DpUtils

class SbpPaymentDialog : BaseDialogFragment(), SbpPaymentView {
    @InjectPresenter
    lateinit var presenter: SbpPaymentPresenter

    @Inject
    lateinit var presenterProvider: Provider<SbpPaymentPresenter>

    @Inject
    lateinit var appRouter: Router

    private val mode = 22
    /**
     * The bound reference presenter::selectBank is read when the lazy block first runs, so the
     * presenter must already exist by then. initSearch first touches adapter in onViewCreated,
     * after onCreate has set the presenter up.
     */
    private val adapter by lazy { SbpMemberAdapter(presenter::selectBank) }
    private val binding by viewBinding(DialogSbpPaymentBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before super.onCreate: Moxy asks providePresenter for the presenter
        // there, and it builds the presenter from the injected provider.
        getComponent(PaymentComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    @ProvidePresenter
    fun providePresenter(): SbpPaymentPresenter {
        val presenter = presenterProvider.get()
        // The keys below must match the ones newInstance writes. A missing key becomes an empty
        // string. With no arguments at all, setPaymentData is never called.
        if (arguments != null) {
            val url = requireArguments().getString("ru.goulash.sytyikorolsbp_payment_url") ?: ""
            val qrUrl = requireArguments().getString("ru.goulash.sytyikorolsbp_payment_qr") ?: ""
            val bankPackageName = requireArguments().getString("ru.goulash.sytyikorolsbp_payment_cache_bank_package") ?: ""
            presenter.setPaymentData(url, qrUrl, bankPackageName)
        }

        return presenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSearch()
    }

    override fun openPaymentApp(
        url: String,
        qrUrl: String,
        bankInvoiceId: String,
        intentUrl: String
    ) {
        PaymentActivity.start(this, url, intentUrl, bankInvoiceId)
    }

    /**
     * An empty list shows the placeholder and hides the recycler. The list is still submitted, so
     * earlier rows are cleared either way.
     */
    override fun showBanks(members: List<Member>) {
        if (members.isEmpty()) {
            DpUtils.show(binding.empty)
            DpUtils.gone(binding.recycler)
        } else {
            DpUtils.gone(binding.empty)
            DpUtils.show(binding.recycler)
        }

        adapter.submitList(members)
    }

    /**
     * Loading swaps the recycler for the shimmer placeholder and starts its animation. Stopping
     * swaps them back and stops the animation, so it does not keep running while hidden.
     */
    override fun setLoading(show: Boolean) {
        if (show) {
            DpUtils.gone(binding.recycler)
            DpUtils.show(binding.shimmer.searchDishShimmer)
            binding.shimmer.searchDishShimmer.startShimmer()
        } else {
            DpUtils.show(binding.recycler)
            DpUtils.gone(binding.shimmer.searchDishShimmer)
            binding.shimmer.searchDishShimmer.stopShimmer()
        }
    }

    fun getDialogMode(): Int = mode

    override val layoutId: Int = R.layout.dialog_sbp_payment

    /**
     * Attaches the adapter and a vertical layout manager to the recycler before wiring the search
     * field, so filtered results have a list to land in.
     */
    private fun initSearch(): TextWatcher {
        binding.recycler.adapter = adapter
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())

        val listener = object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // The whole current text is sent on every edit, lowercased with Locale.ROOT so case
            // folding does not depend on the device language. A null Editable reaches the
            // presenter as null.
            override fun afterTextChanged(text: Editable?) {
                presenter.filterBanks(text?.toString()?.lowercase(Locale.ROOT))
            }
        }

        binding.search.addTextChangedListener(listener)

        return listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from other request codes are ignored.
        if (requestCode == PaymentActivity.requestCode) {
            when (resultCode) {
                // The presenter is told first, and then the router moves to the main screen with
                // the SHOW_ORDER action.
                Activity.RESULT_OK -> {
                    presenter.openBank()
                    appRouter.navigateTo(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_ORDER, null))
                }

                // A result code defined by PaymentActivity for when no app can handle the payment.
                // Any other code, including a cancel, falls through to the generic error.
                PaymentActivity.APP_NOT_FOUND -> {
                    showMessage(R.string.app_not_found)
                }

                else -> {
                    showMessage(R.string.error_common)
                }
            }
        }
    }

    companion object {
        /**
         * Packs the three values under the same keys that providePresenter reads, so the presenter
         * receives them again when the fragment is recreated from its arguments.
         */
        fun newInstance(
            url: String,
            qrUrl: String,
            bankPackageName: String
        ) = SbpPaymentDialog().apply {
            arguments = bundleOf(
                "ru.goulash.sytyikorolsbp_payment_url" to url,
                "ru.goulash.sytyikorolsbp_payment_qr" to qrUrl,
                "ru.goulash.sytyikorolsbp_payment_cache_bank_package" to bankPackageName
            )
        }
    }
}
