package ru.obterel.android.view.fragment

import ag.ChooseCardInjector
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.LinearLayoutManager
import gh.ColorPalette
import gh.PaymentConfig
import ih.hide
import ih.show
import javax.inject.Inject
import kh.PaymentView
import mh.PaymentTypeAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import og.DeliveryTypes
import og.PaymentTypes
import p4.ApiException
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.CartPaymentPresenter
import ru.obterel.android.view.dialog.CartChangeRedesignDialog
import s3.Router
import sh.BaseFragment
import sh.viewBinding
import w5.Task
import x5.IsReadyToPayRequest
import x5.PaymentsClient
import x5.Wallet
import yf.FragmentCartPaymentBinding
import zg.PaymentTypeExtendedModel
import zg.PaymentTypeModel

class CartPaymentFragment : BaseFragment(), PaymentView {

    override val layoutId: Int?
        get() = R.layout.fragment_cart_payment

    private val binding by viewBinding(FragmentCartPaymentBinding::bind)

    private val adapter by lazy {
        PaymentTypeAdapter(presenter::setType)
    }

    private var paymentsClient: PaymentsClient? = null

    @InjectPresenter
    lateinit var presenter: CartPaymentPresenter

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var dialogRouter: Router

    @Inject
    lateinit var colorPalette: ColorPalette

    private fun checkReadyToPay() {
        // When the config yields no request, no check runs and setSelectionLocked is never called.
        val request = PaymentConfig.isReadyToPayRequest()?.let {
            IsReadyToPayRequest.fromJson(it.toString())
        } ?: return
        // Not null here, because onCreate assigns paymentsClient before calling this.
        paymentsClient!!.isReadyToPay(request).addOnCompleteListener {
            onReadyToPayChecked(it)
        }
    }

    private fun onReadyToPayChecked(task: Task<Boolean>) {
        var isReady = false
        try {
            // getResult rethrows an ApiException from a failed task; a null result also counts as
            // not ready.
            val result = task.getResult(ApiException::class.java)
            isReady = result == true
        } catch (e: ApiException) {
            // A failed check is treated as not ready to pay.
        }
        presenter.setSelectionLocked(isReady)
    }


    private fun onPaymentTypeResult(
        it: PaymentTypeModel?,
        requestKey: String,
        result: Bundle
    ) {
        // The change dialog's key and bundle are ignored; the payment type chosen earlier is
        // forwarded and the screen closes.
        setFragmentResult(
            "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
            bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to it)
        )
        dismiss()
    }

    @ProvidePresenter
    fun providePresenter(): CartPaymentPresenter {
        return presenter
    }

    override fun showPaymentItems(
        paymentItems: List<PaymentTypeExtendedModel>,
        indexUpdate: List<Int>
    ) {
        // An empty list shows the placeholder and hides the recycler.
        if (paymentItems.isEmpty()) {
            binding.paymentTypesEmpty.show()
            binding.recycler.hide()
        } else {
            binding.paymentTypesEmpty.hide()
            binding.recycler.show()
            adapter.setItems(paymentItems.toMutableList())

            // Only the listed positions are re-bound after the items are replaced.
            if (indexUpdate.isNotEmpty()) {
                indexUpdate.forEach {
                    adapter.notifyItemChanged(it)
                }
            }
        }
    }

    override fun onPaymentTypeSelected(
        it: PaymentTypeModel?,
        deliveryType: DeliveryTypes.Type?
    ) {

        // Cash with delivery first asks about change; other combinations return the choice at
        // once.
        if (PaymentTypes.Type.fromCode(it?.code) == PaymentTypes.Type.CASH &&
            deliveryType == DeliveryTypes.Type.DELIVERY
        ) {

            // The listener is registered before the dialog is shown, so its result is not missed.
            setFragmentResultListener(
                "ru.goulash.sytyikorolCart.Change.REQUEST.KEY"
            ) { requestKey: String, result: Bundle ->
                onPaymentTypeResult(it, requestKey, result)
            }

            CartChangeRedesignDialog
                .newInstance()
                .show(parentFragmentManager, "ru.goulash.sytyikorolCart.Change.Redesign")
        } else {
            setFragmentResult(
                "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
                bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to it)
            )
            dismiss()
        }
    }

    override fun showLoading(show: Boolean) {
        binding.progress.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Cancelling reports a null payment type, so the caller learns that nothing was chosen.
     */
    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult(
            "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
            bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to null)
        )

        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the routers and palette are ready for base-class
        // setup.
        getInjector(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)

        paymentsClient = Wallet.getPaymentsClient(
            requireActivity(),
            Wallet.WalletOptions.Builder()
                .setEnvironment(1)
                .setTheme(1)
                .build()
        )
        checkReadyToPay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            recycler.adapter = adapter
        }
    }
}
