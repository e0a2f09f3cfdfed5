/*
 * Shows a searchable list of banks for a payment and hands the chosen bank's payment off to a
 * separate screen. newInstance stores the payment URL, QR URL and cached bank package in the
 * arguments, and providePresenter passes them to the presenter. Search text goes to the presenter,
 * which sends filtered lists back through showBanks. Picking a bank calls presenter.selectBank,
 * the presenter answers with openPaymentApp, and PaymentActivity's outcome comes back through
 * onActivityResult.
 */
package ru.obterel.android.view.dialog

import adapter.SbpMemberAdapter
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
import di.ChooseCardInjector
import extensions.hide
import extensions.show
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.SbpPaymentView
import navigation.Router
import ru.obterel.android.AppScreens
import ru.goulash.sytyikorol.R
import ru.obterel.android.MainActivity
import ru.obterel.android.databinding.DialogSbpPaymentBinding
import xf.SbpMembersResponse.Member as SbpMember
import javax.inject.Inject
import javax.inject.Provider
import ru.obterel.android.presenter.SbpPaymentPresenter
import ru.obterel.android.view.activity.PaymentActivity

class SbpPaymentDialog : BaseDialogFragment(), SbpPaymentView {
    @InjectPresenter
    lateinit var presenter: SbpPaymentPresenter

    @Inject
    lateinit var presenterProvider: Provider<SbpPaymentPresenter>

    @Inject
    lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter reads presenterProvider, so injection must happen before
        // super.onCreate, where the presenter can be created.
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override val layoutId: Int
        get() = R.layout.dialog_sbp_payment

    private val binding by viewBinding(DialogSbpPaymentBinding::bind)
    /**
     * Lazy, so the bound presenter::selectBank reference is taken on first use in setupSearch,
     * after onCreate has set the presenter.
     */
    private val adapter by lazy { SbpMemberAdapter(presenter::selectBank) }

    /**
     * Attaches the adapter and a vertical layout manager, then sends each edit to the presenter in
     * lower case. A null Editable sends null.
     */
    private fun DialogSbpPaymentBinding.setupSearch(): TextWatcher {
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        val textWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                presenter.filterBanks(s?.toString()?.lowercase())
            }
        }
        search.addTextChangedListener(textWatcher)
        return textWatcher
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setupSearch()
    }

    /**
     * An empty list shows the empty placeholder instead of the recycler. The list is still
     * submitted so that rows left over from an earlier filter are cleared.
     */
    override fun showBanks(members: List<SbpMember>) {
        if (members.isEmpty()) {
            binding.empty.show()
            binding.recycler.hide()
        } else {
            binding.empty.hide()
            binding.recycler.show()
        }
        adapter.submitList(members)
    }

    @ProvidePresenter
    fun providePresenter(): SbpPaymentPresenter {
        val presenter = presenterProvider.get()
        // Without arguments the presenter gets no payment data. A missing value becomes an empty
        // string, so a null bankPackageName from newInstance reaches the presenter as "".
        if (arguments != null) {
            presenter.setPaymentData(
                requireArguments().getString(PAYMENT_URL) ?: "",
                requireArguments().getString(PAYMENT_QR_URL) ?: "",
                requireArguments().getString(PAYMENT_CACHE_BANK_PACKAGE_URL) ?: ""
            )
        }
        return presenter
    }

    override fun openPaymentApp(
        url: String,
        qrUrl: String,
        bankInvoiceId: String,
        intentUrl: String
    ) {
        // Only url, intentUrl and bankInvoiceId are forwarded, in that order. The result arrives
        // in onActivityResult with PaymentActivity.requestCode.
        PaymentActivity.start(
            this,
            url,
            intentUrl,
            bankInvoiceId
        )
    }

    /**
     * While loading, the recycler is hidden and the shimmer placeholder runs. When loading ends,
     * the recycler is shown again and the shimmer stops.
     */
    override fun setLoading(isLoading: Boolean) {
        with(binding) {
            if (isLoading) {
                recycler.hide()
                shimmer.searchDishShimmer.show()
                shimmer.searchDishShimmer.startShimmer()
            } else {
                recycler.show()
                shimmer.searchDishShimmer.hide()
                shimmer.searchDishShimmer.stopShimmer()
            }
        }
    }

    /**
     * Only results carrying PaymentActivity's request code are handled. RESULT_OK tells the
     * presenter and then opens the order screen. Any other code, cancellation included, shows the
     * generic payment error unless it is the bank-app-not-found code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PaymentActivity.requestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    presenter.openBank()
                    router.navigate(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_ORDER, null))
                }
                ERROR_BANK_APP_NOT_FOUND -> showMessage(R.string.app_not_found)
                else -> showMessage(R.string.error_order_payment)
            }
        }
    }

    companion object {

        private const val PAYMENT_URL = "ru.goulash.sytyikorolsbp_payment_url"
        private const val PAYMENT_QR_URL = "ru.goulash.sytyikorolsbp_payment_qr"
        private const val PAYMENT_CACHE_BANK_PACKAGE_URL = "ru.goulash.sytyikorolsbp_payment_cache_bank_package"

        // Result code returned by the payment screen when no bank app could handle the payment
        private const val ERROR_BANK_APP_NOT_FOUND = PaymentActivity.APP_NOT_FOUND

        /**
         * bankPackageName may be null. It is stored as null and read back as an empty string in
         * providePresenter.
         */
        fun newInstance(
            paymentUrl: String,
            qrUrl: String,
            bankPackageName: String?
        ): SbpPaymentDialog {
            val dialog = SbpPaymentDialog()
            dialog.arguments = bundleOf(
                PAYMENT_URL to paymentUrl,
                PAYMENT_QR_URL to qrUrl,
                PAYMENT_CACHE_BANK_PACKAGE_URL to bankPackageName
            )
            return dialog
        }
    }
}
