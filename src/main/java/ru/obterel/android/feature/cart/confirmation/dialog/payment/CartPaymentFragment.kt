/*
 * Lets the user pick a payment type for the cart and returns it to the caller as a fragment result
 * under the choose-payment-type key. On creation it injects dependencies, builds a production
 * Google Pay client and tells the presenter whether Google Pay is ready. The presenter then drives
 * the screen through showPaymentItems and setLoading. A choice arrives in onPaymentTypeChosen:
 * cash with delivery first opens CartChangeRedesignDialog and returns only after that dialog's
 * result, and any other choice returns at once.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.payment

import base.BaseDialogFragment
import base.viewBinding
import di.CartComponent
import kh.CartPaymentView
import cart.PaymentAdapter
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import extensions.hide
import extensions.show
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import model.DeliveryType
import order.PaymentInfo
import zg.PaymentItem
import payments.PaymentType
import ru.obterel.android.R
import ru.obterel.android.presenter.CartPaymentPresenter
import ru.obterel.android.databinding.FragmentCartPaymentBinding
import utils.GooglePayConfig
import javax.inject.Inject
import javax.inject.Provider

class CartPaymentFragment : BaseDialogFragment(), CartPaymentView {

    companion object

    private var paymentsClient: PaymentsClient? = null

    lateinit var paymentRouter: Router
    lateinit var deliveryRouter: Router

    @Inject
    lateinit var presenterProvider: Provider<CartPaymentPresenter>

    @InjectPresenter
    lateinit var presenter: CartPaymentPresenter

    private val binding: FragmentCartPaymentBinding by viewBinding(FragmentCartPaymentBinding::bind)
    override val layoutId = R.layout.fragment_cart_payment

    private val paymentAdapter: PaymentAdapter by lazy {
        PaymentAdapter(presenter::onPaymentItemClick)
    }

    /**
     * When readConfig returns null nothing runs, so the presenter is never told either way. A null
     * task result and an ApiException both count as not ready.
     */
    private fun checkReadyToPay() = GooglePayConfig.readConfig()?.let { json ->
        val isReadyToPayRequest: IsReadyToPayRequest = IsReadyToPayRequest.fromJson(json.toString())
        val readyToPayTask: Task<Boolean> = paymentsClient!!.isReadyToPay(isReadyToPayRequest)
        readyToPayTask.addOnCompleteListener {
            try {
                presenter.setReadyToPay(it.getResult(ApiException::class.java) ?: false)
            } catch (e: ApiException) {
                presenter.setReadyToPay(false)
            }
        }
    }

    override fun showPaymentItems(paymentItems: List<PaymentItem>, indexUpdate: List<Int>) {
        // An empty list shows the placeholder and hides the recycler, and the adapter keeps its
        // previous items.
        if (paymentItems.isEmpty()) {
            binding.paymentTypesEmpty.show()
            binding.recycler.hide()
        } else {
            binding.paymentTypesEmpty.hide()
            binding.recycler.show()

            // The adapter gets a new mutable copy of the list. Only the positions in indexUpdate
            // are refreshed here, so [2] redraws just the third row.
            paymentAdapter.setItems(paymentItems.toMutableList())
            if (indexUpdate.isNotEmpty()) {
                indexUpdate.forEach {
                    paymentAdapter.notifyItemChanged(it)
                }
            }
        }
    }

    override fun onPaymentTypeChosen(paymentType: PaymentType?, deliveryType: DeliveryType?) {
        // A null deliveryType never equals DELIVERY, so it always takes the direct-return branch.
        if (PaymentInfo.PaymentMethodType.fromCode(paymentType?.type) == PaymentInfo.PaymentMethodType.CASH &&
            deliveryType == DeliveryType.DELIVERY
        ) {
            // Cash on delivery: the chosen type is returned only after the change dialog reports back
            parentFragmentManager.setFragmentResultListener(
                "ru.goulash.sytyikorolCart.Change.REQUEST.KEY",
                this
            ) { _, _ ->
                setFragmentResult(
                    "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG", bundleOf(
                        "ru.goulash.sytyikorol.PAYMENT_TYPE" to paymentType
                    )
                )
                dismiss()
            }

            // The listener was registered on the same fragment manager this dialog is shown in,
            // and before showing it, so the dialog's result cannot arrive unheard. With this
            // fragment as lifecycle owner, the result is delivered only while it is started.
            CartChangeRedesignDialog.createInstance().show(
                parentFragmentManager, "ru.goulash.sytyikorolCart.Change.Redesign"
            )
        } else {
            setFragmentResult(
                "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG", bundleOf(
                    "ru.goulash.sytyikorol.PAYMENT_TYPE" to paymentType
                )
            )
            dismiss()
        }
    }

    override fun setLoading(value: Boolean) {
        binding.progress.root.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun onCancel(dialog: DialogInterface) {
        // Cancelling still sends a result, with a null payment type, so the caller learns that
        // nothing was chosen.
        setFragmentResult(
            "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG",
            bundleOf("ru.goulash.sytyikorol.PAYMENT_TYPE" to null)
        )
        super.onCancel(dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate because providePresenter builds the presenter from
        // presenterProvider.
        getComponent(CartComponent::class.java).injectPaymentFragment(this)
        super.onCreate(savedInstanceState)
        paymentsClient =
            Wallet.getPaymentsClient(
                requireActivity(),
                Wallet.WalletOptions.Builder()
                    .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                    .setTheme(WalletConstants.THEME_LIGHT)
                    .build()
            )
        // This must follow the assignment above, because checkReadyToPay dereferences
        // paymentsClient with !!.
        checkReadyToPay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recycler.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Reading paymentAdapter here creates it lazily, after onCreate has already supplied the
        // presenter whose onPaymentItemClick it calls.
        binding.recycler.adapter = paymentAdapter
    }

    @ProvidePresenter
    fun providePresenter(): CartPaymentPresenter = presenterProvider.get()
}
