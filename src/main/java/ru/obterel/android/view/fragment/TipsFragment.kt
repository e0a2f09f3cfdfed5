/*
 * Lets the user enter a tip amount for an order, pick a payment method and pay, either on a web
 * payment screen or through Google Pay. The presenter is built from the fragment arguments (order
 * id and payment types) and receives every amount change and type choice. It calls back through
 * the view methods to show progress, the type buttons, a payment URL, a Google Pay request or a
 * chosen card. On creation a Google Pay client is built and availability is checked
 * asynchronously; the answer goes to readyToPay and the presenter. Payment outcomes return through
 * onActivityResult, which clears paymentInProgress and either lets the presenter continue or shows
 * an error toast.
 */
package ru.obterel.android.view.fragment

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import di.AppComponent
import model.TipItem
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.TipsView
import ru.obterel.android.AppScreens
import navigation.Router
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentOrderTipsBinding
import ru.obterel.android.model.PaymentTypeModel
import ru.obterel.android.presenter.TipsPresenter
import ru.obterel.android.view.activity.PaymentActivity
import base.BaseFragment
import base.viewBinding
import util.KeyboardUtils
import util.PaymentHelper
import java.lang.ref.WeakReference
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider

class TipsFragment : BaseFragment(), TipsView {

    private val binding by viewBinding(FragmentOrderTipsBinding::bind)

    /**
     * Set when the availability check finishes; while false, showPaymentTypes leaves out the
     * Google Pay button.
     */
    private var readyToPay = false
    /**
     * True from loadPaymentData until the Google Pay result arrives, and showProgress refuses to
     * hide the progress while it is set.
     */
    private var paymentInProgress = false
    /**
     * Weak reference to a card-choice dialog; onCardSelected dismisses whatever it still points to
     * and then clears it.
     */
    private var chooseCardRef: WeakReference<DialogFragment>? = null

    @Inject
    lateinit var router: Router

    /**
     * Assigned in onCreate before checkReadyToPay runs, so every later use finds it initialised.
     */
    lateinit var mPaymentsClient: PaymentsClient

    @InjectPresenter
    lateinit var presenter: TipsPresenter

    @Inject
    lateinit var presenterProvider: Provider<TipsPresenter>

    @ProvidePresenter
    fun providePresenter(): TipsPresenter {
        val presenter = presenterProvider.get()
        // An absent order id argument yields Int.MIN_VALUE rather than throwing.
        val orderId = requireArguments().getInt(ARG_ORDER_ID, Int.MIN_VALUE)
        // Each element is cast to PaymentTypeModel; a missing array gives null, not an empty list.
        val types = requireArguments().getParcelableArray(ARG_TYPES)?.map { it as PaymentTypeModel }?.toList()
        presenter.setTipsData(orderId, types)
        return presenter
    }

    override val layoutId: Int = R.layout.fragment_order_tips

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so router and presenterProvider are already set
        // when the base class's onCreate runs.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .setTheme(WalletConstants.THEME_LIGHT)
            .build()
        mPaymentsClient = Wallet.getPaymentsClient(requireActivity(), walletOptions)
        // Asynchronous; the answer arrives later in onReadyToPayChecked.
        checkReadyToPay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.back.setOnClickListener { onBackClick(it) }
        binding.toolbar.title.text = getString(R.string.toolbar_tips_fragment)
        binding.total.text = String.format(Locale.getDefault(), "%d ₽", 0)
        binding.payButton.setOnClickListener { onPayClick(it) }
        binding.tipsInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Empty, non-numeric or out-of-range text counts as 0; for example "" gives 0 and
                // disables pay, while "150" enables it and shows "150 ₽".
                val tips = try {
                    text.toString().toInt()
                } catch (e: NumberFormatException) {
                    0
                }
                presenter.setTipsAmount(tips)
                binding.payButton.isEnabled = tips > 0
                binding.total.text = String.format(Locale.getDefault(), "%d ₽", tips)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        binding.tipsInput.isFocusableInTouchMode = true
        binding.tipsInput.requestFocus()
        val bindingRef = WeakReference(binding)
        // After 400 ms the keyboard helper runs on the field, reaching the binding through a weak
        // reference instead of holding it.
        binding.tipsInput.postDelayed({ bindingRef.get()?.tipsInput.let(KeyboardUtils::hide) }, 400)
    }

    override fun showProgress(show: Boolean) {
        // while a Google Pay payment is running the progress stays visible
        if (paymentInProgress && !show) {
            return
        }
        binding.progress.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showPaymentTypes(types: List<TipItem>, selected: TipItem?) {
        // An empty list hides the group rather than leaving old buttons.
        if (types.isNotEmpty()) {
            // Old buttons and the listener are cleared first, so rebuilding and checking the
            // selected button does not report a selection to the presenter.
            binding.paymentTypes.removeAllViews()
            binding.paymentTypes.setOnCheckedChangeListener(null)
            binding.paymentTypes.visibility = View.VISIBLE
            types.forEachIndexed { index, type ->
                val radio = requireActivity().layoutInflater
                    .inflate(R.layout.item_segment, binding.paymentTypes, false) as RadioButton
                if (type.type == TipItem.Type.GPAY) {
                    // A skipped Google Pay entry still uses up its index, so ids keep matching
                    // positions in types.
                    if (!readyToPay) return@forEachIndexed
                    radio.setText(R.string.google_pay)
                } else {
                    radio.text = type.title
                }
                // The tag carries the type as a string; onPaymentTypeSelected passes it back to
                // the presenter.
                radio.tag = type.type.toString()
                // The list index becomes the view id, which onPaymentTypeSelected resolves with
                // findViewById.
                radio.id = index
                if (type.type == selected?.type) {
                    binding.payButton.text = type.title
                    radio.isChecked = true
                }
                binding.paymentTypes.addView(radio)
            }
            // Replaces the text set in the loop: the Google Pay label only when the selected type
            // is GPAY, otherwise (including no selection) the card label.
            binding.payButton.setText(
                if (selected?.type == TipItem.Type.GPAY) {
                    R.string.google_pay
                } else {
                    R.string.card_online
                }
            )
            // Attached only after all buttons exist.
            binding.paymentTypes.setOnCheckedChangeListener { group, id -> onPaymentTypeSelected(group, id) }
            binding.paymentTypes.refresh()
        } else {
            binding.paymentTypes.visibility = View.GONE
        }
    }

    override fun openUrl(url: String) {
        // Its outcome comes back to onActivityResult under PaymentActivity.requestCode.
        PaymentActivity.open(this, url, null, null)
    }

    override fun loadPaymentData(request: String) {
        val loadPaymentDataRequest = PaymentDataRequest.fromJson(request)
        // The helper shows the Google Pay sheet and delivers the outcome to onActivityResult under
        // REQUEST_CODE_GPAY.
        AutoResolveHelper.resolveTask(
            mPaymentsClient.loadPaymentData(loadPaymentDataRequest),
            requireActivity(),
            REQUEST_CODE_GPAY)
        // Set before showProgress(true), so showProgress(false) calls are ignored until the Google
        // Pay result arrives.
        paymentInProgress = true
        showProgress(true)
    }

    override fun onCardSelected(cardId: Int) {
        chooseCardRef?.get()?.dismiss()
        chooseCardRef = null
        router.navigateTo(AppScreens.tipsReceiptScreen(cardId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Web payment: success asks the presenter for the receipt; any other result code,
        // including cancel, hides progress and shows an error.
        if (requestCode == PaymentActivity.requestCode) {
            if (resultCode == RESULT_OK) {
                presenter.showTipsReceipt()
            } else {
                paymentInProgress = false
                showProgress(false)
                Toast.makeText(activity, getString(R.string.error_order_payment), Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == REQUEST_CODE_GPAY) {
            // Cleared first so later showProgress(false) calls take effect again.
            paymentInProgress = false
            if (resultCode == RESULT_OK) {
                // The payment data JSON is converted by PaymentHelper into a token and sent with
                // the tips; progress stays visible until the presenter hides it.
                presenter.sendTips(PaymentHelper.toToken(PaymentData.getFromIntent(data!!)!!.toJson()), null)
            } else {
                showProgress(false)
                Toast.makeText(activity, getString(R.string.error_order_payment), Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun checkReadyToPay() {
        // If either JSON step gives null, nothing is checked, readyToPay stays false and the
        // presenter is not told.
        PaymentHelper.readyToPayJson()?.let {
            IsReadyToPayRequest.fromJson(it.toString())?.let {
                mPaymentsClient
                    .isReadyToPay(it)
                    .addOnCompleteListener { task -> onReadyToPayChecked(task) }
            }
        }
    }

    companion object Factory {

        /**
         * Must differ from PaymentActivity.requestCode so the two branches in onActivityResult
         * stay apart.
         */
        private const val REQUEST_CODE_GPAY = 42

        private const val ARG_ORDER_ID = "ru.goulash.sytyikorol.extra.ORDER_ID"
        private const val ARG_TYPES = "ru.goulash.sytyikorol.extra.TYPES"

        /**
         * types must not be null, since the !! below throws on null.
         */
        fun newInstance(orderId: Int, types: List<PaymentTypeModel>?): TipsFragment {
            val args = Bundle()
            args.putInt(ARG_ORDER_ID, orderId)
            args.putParcelableArray(ARG_TYPES, types!!.toTypedArray())
            val fragment = TipsFragment()
            fragment.arguments = args
            return fragment
        }

        private fun TipsFragment.onBackClick(view: View) {
            router.exit()
        }

        private fun TipsFragment.onPayClick(view: View) {
            // Sends no token, unlike the Google Pay path in onActivityResult.
            presenter.sendTips(null, null)
        }

        private fun TipsFragment.onReadyToPayChecked(task: Task<Boolean>) {
            // An ApiException or a null result both count as not ready.
            readyToPay = try {
                task.getResult(ApiException::class.java) ?: false
            } catch (e: ApiException) {
                false
            }
            presenter.setGooglePayAvailable(readyToPay)
        }

        private fun TipsFragment.onPaymentTypeSelected(group: RadioGroup?, id: Int) {
            // An id with no matching view ends the handler silently.
            val radio = group?.findViewById<View>(id) ?: return
            presenter.selectTipType(radio.tag.toString())
            // Only the tag "google_pay" gives the Google Pay label; every other tag shows the card
            // label.
            binding.payButton.setText(
                if (radio.tag.toString() == "google_pay")
                    R.string.google_pay
                else R.string.card_online)
            group.invalidate()
        }
    }
}
