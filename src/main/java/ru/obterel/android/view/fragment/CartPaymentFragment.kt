/*
 * A dialog that lists payment options and returns the user's pick to its caller as a fragment
 * result. onCreate injects dependencies, creates a production Google Pay client and asks
 * asynchronously whether paying is possible, passing the answer to the presenter. The presenter
 * drives showPaymentItems, setLoading and onPaymentTypeChosen. Choosing cash for delivery first
 * opens a change dialog and forwards the pick only after that dialog answers. Any other choice is
 * returned at once, and cancelling returns a null payment type under the same key.
 */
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
import utils.GooglePayConfig
import extensions.hide
import extensions.show
import javax.inject.Inject
import javax.inject.Provider
import kh.CartPaymentView
import cart.PaymentAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.DeliveryType
import order.PaymentInfo
import com.google.android.gms.common.api.ApiException
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.CartPaymentPresenter
import ru.obterel.android.view.dialog.CartChangeRedesignDialog
import navigation.Router
import base.BaseDialogFragment
import base.viewBinding
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import ru.obterel.android.databinding.FragmentCartPaymentBinding
import zg.PaymentItem
import payments.PaymentType

class CartPaymentFragment : BaseDialogFragment(), CartPaymentView {

    override val layoutId: Int
        get() = R.layout.fragment_cart_payment

    private val binding by viewBinding(FragmentCartPaymentBinding::bind)

    /**
     * Lazy because the bound reference reads presenter when the adapter is built. By first use in
     * onViewCreated, Moxy has already set presenter.
     */
    private val adapter by lazy {
        PaymentAdapter(presenter::onPaymentItemClick)
    }

    /**
     * Set in onCreate before checkReadyToPay, which unwraps it with !!, so those two calls must
     * stay in that order.
     */
    private var paymentsClient: PaymentsClient? = null

    @Inject
    lateinit var presenterProvider: Provider<CartPaymentPresenter>

    @InjectPresenter
    lateinit var presenter: CartPaymentPresenter

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var dialogRouter: Router

    @Inject
    lateinit var colorPalette: ColorPalette

    private fun checkReadyToPay() {
        // When the config yields no request, no check runs and setReadyToPay is never called.
        val request = GooglePayConfig.readConfig()?.let {
            IsReadyToPayRequest.fromJson(it.toString())
        } ?: return
        // The answer arrives later on a completion listener, so setReadyToPay may be called after
        // the view is already showing.
        paymentsClient!!.isReadyToPay(request).addOnCompleteListener {
            onReadyToPayChecked(it)
        }
    }

    /**
     * getResult rethrows a failed task as ApiException, which is caught. A null or false result
     * also leaves isReady false. Only a true result makes it true.
     */
    private fun onReadyToPayChecked(task: Task<Boolean>) {
        var isReady = false
        try {
            val result = task.getResult(ApiException::class.java)
            isReady = result == true
        } catch (e: ApiException) {
            // A failed check is treated as not ready to pay.
        }
        presenter.setReadyToPay(isReady)
    }


    /**
     * Forwards the payment type captured when the listener was registered, using the same key and
     * bundle field as a direct pick, then closes this dialog.
     */
    private fun onPaymentTypeResult(
        paymentType: PaymentType?,
        requestKey: String,
        result: Bundle
    ) {
        setFragmentResult(
            "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
            bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to paymentType)
        )
        dismiss()
    }

    @ProvidePresenter
    fun providePresenter(): CartPaymentPresenter {
        return presenterProvider.get()
    }

    override fun showPaymentItems(
        paymentItems: List<PaymentItem>,
        indexUpdate: List<Int>
    ) {
        // An empty list shows the placeholder and hides the recycler, so the adapter is not
        // touched.
        if (paymentItems.isEmpty()) {
            binding.paymentTypesEmpty.show()
            binding.recycler.hide()
        } else {
            binding.paymentTypesEmpty.hide()
            binding.recycler.show()
            // The full list is replaced, then each listed position is redrawn. For example,
            // indexUpdate [0, 2] rebinds rows 0 and 2.
            adapter.setItems(paymentItems.toMutableList())

            if (indexUpdate.isNotEmpty()) {
                indexUpdate.forEach {
                    adapter.notifyItemChanged(it)
                }
            }
        }
    }

    override fun onPaymentTypeChosen(
        paymentType: PaymentType?,
        deliveryType: DeliveryType?
    ) {

        // Cash with DELIVERY is the only case that goes through the change dialog. Cash with
        // another delivery type, or any non-cash type, returns immediately.
        if (PaymentInfo.PaymentMethodType.fromCode(paymentType?.type) == PaymentInfo.PaymentMethodType.CASH &&
            deliveryType == DeliveryType.DELIVERY
        ) {

            // The listener is registered before the change dialog is shown, so its result under
            // this key reaches onPaymentTypeResult.
            setFragmentResultListener(
                "ru.goulash.sytyikorolCart.Change.REQUEST.KEY"
            ) { requestKey: String, result: Bundle ->
                onPaymentTypeResult(paymentType, requestKey, result)
            }

            CartChangeRedesignDialog
                .create()
                .show(parentFragmentManager, "ru.goulash.sytyikorolCart.Change.Redesign")
        } else {
            setFragmentResult(
                "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
                bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to paymentType)
            )
            dismiss()
        }
    }

    override fun setLoading(show: Boolean) {
        binding.progress.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * On back press or outside tap, the caller receives a null payment type under the usual key,
     * which tells it no choice was made.
     */
    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult(
            "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
            bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to null)
        )

        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so presenterProvider is ready when the presenter
        // is created.
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)

        // The client uses the production wallet environment and the light theme.
        paymentsClient = Wallet.getPaymentsClient(
            requireActivity(),
            Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                .setTheme(WalletConstants.THEME_LIGHT)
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
