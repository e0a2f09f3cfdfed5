/*
 * Runs a two-step order cancellation dialog driven by a Moxy presenter. The user picks a reason
 * from a radio list, may add a comment, and submits; the presenter then answers through the view
 * callbacks below. Order data travels in the arguments written by newInstance and reaches the
 * presenter once, when Moxy asks providePresenter to create it. After a successful cancel,
 * showOrderInfo swaps the form for a final message and rewires the button to close the dialog,
 * while onOrderCanceled reports to the parent through a fragment result and dismisses.
 */
package ru.obterel.android.view.dialog

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.view.isVisible
import base.BaseDialogFragment
import base.viewBinding
import ru.obterel.android.databinding.DialogCancelOrderBinding
import di.AppComponent
import extensions.hide
import extensions.show
import utils.PriceFormatter
import javax.inject.Inject
import javax.inject.Provider
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.CancelOrderDialogView
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.CancelOrderDialogPresenter

class CancelOrderDialog : BaseDialogFragment(), CancelOrderDialogView {

    @InjectPresenter
    lateinit var presenter: CancelOrderDialogPresenter

    @Inject
    lateinit var presenterProvider: Provider<CancelOrderDialogPresenter>

    private val binding by viewBinding(DialogCancelOrderBinding::bind)

    override val layoutId: Int
        get() = R.layout.dialog_cancel_order

    @ProvidePresenter
    fun providePresenter(): CancelOrderDialogPresenter {
        // Moxy calls this when it creates the presenter, so setOrderData runs for a new presenter,
        // not on every view recreation.
        val presenter = presenterProvider.get()
        // Missing keys fall back to defaults: an empty department number and needsHotline false. A
        // dialog built by newInstance always has arguments.
        if (arguments != null) {
            presenter.setOrderData(
                orderId = requireArguments().getInt(ORDER_ID),
                orderTotal = requireArguments().getFloat(ORDER_FINAL_PRICE),
                departmentNumber = requireArguments().getString(DEP_CONTACTS, ""),
                needsHotline = requireArguments().getBoolean(IS_ORDER_CANCELED, false)
            )
        }
        return presenter
    }

    override fun onOrderCanceled() {
        // A listener registered on parentFragmentManager for CANCEL_ORDER_KEY receives a bundle
        // whose ORDER_CANCELED entry is 1. The result is set before dismiss so the parent gets it
        // as the dialog closes.
        parentFragmentManager.setFragmentResult(CANCEL_ORDER_KEY, Bundle().apply { putInt(ORDER_CANCELED, 1) })
        dismiss()
    }

    override fun showOrderInfo(finalPrice: Float, phoneNumber: String) {
        // With an empty number the phone line is neither filled nor shown.
        if (phoneNumber.isNotEmpty()) {
            val title = getString(R.string.cancel_dialog_final_message_number)
            val link = "tel:$phoneNumber"
            val phoneSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Only the appended number carries the span, so in "title 12345" only "12345"
                    // reacts to a tap, opening a tel: URI through ACTION_VIEW.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }
            }
            val phoneText = SpannableStringBuilder()
                .append(title)
                .append(" ")
                .append(phoneNumber, phoneSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.finalMessageNumber.text = phoneText
            // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
            binding.finalMessageNumber.movementMethod = LinkMovementMethod.getInstance()
            binding.finalMessageNumber.show()
        }
        binding.run {
            title.hide()
            reasonLayout.hide()
            commentaryLayout.hide()
            radioGroup.hide()
            finalMessage.show()
            finalMessage.text = getString(
                R.string.cancel_dialog_final_message,
                PriceFormatter.format(finalPrice)
            )
            cancelOrderButton.text = getString(R.string.back)
            // The form is hidden at this point, so the button only closes the dialog instead of
            // submitting again.
            cancelOrderButton.setOnClickListener(::onBackClicked)
        }
    }

    override fun showProgress(isLoading: Boolean) {
        binding.loadingView.root.isVisible = isLoading
    }

    override fun showErrorMessage(messageRes: Int) {
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_LONG).show()
    }

    /**
     * providePresenter uses the injected provider, so injection must happen before super.onCreate
     * lets Moxy create the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.reasonText.setOnClickListener(::onReasonClicked)
        // Picking any radio option leaves reason mode and copies that option's label into
        // reasonText.
        binding.radioGroup.setOnCheckedChangeListener(::onRadioChecked)
        binding.commentaryEdittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A comment is required only while the justAnotherReason option is checked;
                // otherwise any earlier error is cleared.
                if (binding.justAnotherReason.isChecked && s.isNullOrEmpty()) {
                    binding.commentaryLayout.error = getString(R.string.cancel_dialog_comment_error)
                } else {
                    binding.commentaryLayout.isErrorEnabled = false
                }
            }
        })
        binding.cancelOrderButton.setOnClickListener(::onSubmitClicked)
    }

    private fun onReasonClicked(view: View) {
        setReasonMode(true)
    }

    private fun onRadioChecked(group: RadioGroup, checkedId: Int) {
        setReasonMode(false)
        binding.reasonText.setText(group.findViewById<RadioButton>(checkedId).text)
        binding.reasonLayout.hint = "Причина отмены"
        binding.reasonLayout.isErrorEnabled = false
    }

    private fun onSubmitClicked(view: View) {
        // The comment check comes first, so the reason error appears only once the comment rule
        // passes.
        if (binding.justAnotherReason.isChecked && binding.commentaryEdittext.text.isNullOrEmpty()) {
            binding.commentaryLayout.error = getString(R.string.cancel_dialog_comment_error)
        } else if (binding.reasonText.text.isNullOrEmpty()) {
            binding.reasonLayout.error = getString(R.string.cancel_dialog_comment_error)
        } else {
            // The reason label and the comment are joined with a space, and trim drops the
            // trailing space when the comment is empty: reason "Late" with no comment gives
            // "Late".
            val reason = "${binding.reasonText.text} ${binding.commentaryEdittext.text}".trim()
            presenter.cancelOrder(reason)
            // The event is tracked when the request is sent, before the presenter reports any
            // result.
            AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.CANCEL_ORDER)
        }
    }

    private fun onBackClicked(view: View) {
        dismiss()
    }

    // Switches between the list of reasons and the cancellation form.
    private fun setReasonMode(reasonMode: Boolean) {
        binding.run {
            title.text = getString(
                if (reasonMode) R.string.cancel_dialog_title_reason
                else R.string.cancel_dialog_title_default
            )
            // In reason mode only the radio group is visible; otherwise the form fields and the
            // submit button show and the list hides.
            reasonLayout.isVisible = !reasonMode
            commentaryLayout.isVisible = !reasonMode
            cancelOrderButton.isVisible = !reasonMode
            radioGroup.isVisible = reasonMode
        }
    }

    companion object {

        private const val ORDER_ID = "order_id"
        private const val ORDER_FINAL_PRICE = "finalPrice"
        private const val DEP_CONTACTS = "depContacts"
        private const val IS_ORDER_CANCELED = "is_order_canceled"
        /**
         * ORDER_CANCELED is the key inside the result bundle, and CANCEL_ORDER_KEY is the request
         * key for setFragmentResult; both hold the same string.
         */
        private const val ORDER_CANCELED = "cancel_order"
        private const val CANCEL_ORDER_KEY = "cancel_order"

        /**
         * phoneNumber is stored under DEP_CONTACTS and isCancelOrder under IS_ORDER_CANCELED,
         * which providePresenter passes as needsHotline.
         */
        fun newInstance(orderId: Int, finalPrice: Float, phoneNumber: String, isCancelOrder: Boolean) = CancelOrderDialog().apply {
            arguments = Bundle().apply {
                putInt(ORDER_ID, orderId)
                putFloat(ORDER_FINAL_PRICE, finalPrice)
                putString(DEP_CONTACTS, phoneNumber)
                putBoolean(IS_ORDER_CANCELED, isCancelOrder)
            }
        }
    }
}
