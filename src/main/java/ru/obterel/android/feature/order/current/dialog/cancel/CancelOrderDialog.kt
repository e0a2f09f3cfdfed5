/*
 * Lets the user pick a reason and comment for cancelling an order, sends them to
 * CancelOrderDialogPresenter and tells the parent fragment when the cancellation succeeded. Dagger
 * injection in onCreate supplies the provider that Moxy uses through providePresenter, and that
 * presenter is seeded from the arguments written by newInstance. The presenter drives the view
 * back through CancelOrderView with button loading, error toasts, finish to close, and
 * showFinalMessage, which swaps the form for a price message and an optional tappable phone
 * number.
 */
package ru.obterel.android.feature.order.current.dialog.cancel

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import base.BaseDialogFragment
import base.viewBinding
import di.AddressesComponent
import extensions.hide
import extensions.show
import javax.inject.Inject
import javax.inject.Provider
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogCancelOrderBinding
import utils.PriceFormatter
import views.CancelOrderView

class CancelOrderDialog : BaseDialogFragment(), CancelOrderView {
    @InjectPresenter
    lateinit var presenter: CancelOrderDialogPresenter

    @Inject
    lateinit var presenterProvider: Provider<CancelOrderDialogPresenter>

    private val binding by viewBinding(DialogCancelOrderBinding::bind)

    /**
     * Moxy calls this to create the presenter, so presenterProvider must already be injected. A
     * null depContacts from newInstance reaches the presenter as an empty string, because
     * Bundle.getString with a default returns the default for a null value.
     */
    @ProvidePresenter
    fun providePresenter(): CancelOrderDialogPresenter {
        val presenter = presenterProvider.get()
        // Without arguments the presenter keeps its defaults: order id 0, price 0 and not
        // canceled.
        if (arguments != null) {
            presenter.setOrderParams(requireArguments().getInt("order_id"),
                requireArguments().getFloat("finalPrice"),
                requireArguments().getString("depContacts", ""),
                requireArguments().getBoolean("is_order_canceled", false))
        }
        return presenter
    }

    /**
     * Passing true opens the picker: the title becomes title_reason_cancel, the two fields and the
     * button hide, and the radio group shows. False reverses all four.
     */
    private fun showReasonSelection(show: Boolean) = with(binding) {
        title.setText(
            getString(
                if (show) {
                    R.string.title_reason_cancel
                } else {
                    R.string.title_choose_cancel_reason
                }
            )
        )
        reasonLayout.visibility = if (show) View.GONE else View.VISIBLE
        commentaryLayout.visibility = if (show) View.GONE else View.VISIBLE
        cancelOrderButton.visibility = if (show) View.GONE else View.VISIBLE
        radioGroup.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showFinalMessage(finalPrice: Float, phoneNumber: String) {
        // With an empty number no call link is built, and finalMessageNumber keeps its layout
        // visibility.
        if (phoneNumber.isNotEmpty()) {
            val resultStringBuilder = SpannableStringBuilder()
            val phoneHint:String = getString(R.string.secondary_call)
            resultStringBuilder.append(phoneHint)
                .append(" ")
            // The link covers only the number: with a 10-character hint the span runs from index
            // 11, after the space, to the end.
            val startIndexOfLink = resultStringBuilder.length
            resultStringBuilder.append(phoneNumber)
            val phoneLink: String = "tel:$phoneNumber"
            resultStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(v: View) {
                    val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse(phoneLink))
                    startActivity(intent)
                }
            },
                startIndexOfLink,
                resultStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            binding.finalMessageNumber.setText(resultStringBuilder)
            // Without LinkMovementMethod the ClickableSpan would get no taps.
            binding.finalMessageNumber.movementMethod = LinkMovementMethod.getInstance()
            binding.finalMessageNumber.show()
        }

        binding.title.hide()
        binding.reasonLayout.hide()
        binding.commentaryLayout.hide()
        binding.radioGroup.hide()
        binding.finalMessage.show()
        binding.finalMessage.text = getString(R.string.order_still_can_be_delivered, PriceFormatter.format(finalPrice))
        binding.cancelOrderButton.setText(getString(R.string.close))
        binding.cancelOrderButton.setOnClickListener { dismiss() }
    }

    override fun finish() {
        // The parent listens under "cancel_order", and 1 is the only value this dialog sends.
        parentFragmentManager.setFragmentResult("cancel_order", Bundle().apply { putInt("cancel_order", 1) })
        dismiss()
    }

    override val layoutId = R.layout.dialog_cancel_order

    override fun showErrorMessage(messageRes: Int) {
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_LONG).show()
    }

    override fun setLoading(value: Boolean) {
        binding.cancelOrderButton.setLoading(value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that the presenter provider is set before
        // providePresenter uses it.
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.reasonLayout.setOnClickListener { showReasonSelection(true) }
        // Choosing a button closes the picker, copies its label into the reason field and clears
        // that field's error. Only otherReasonButton makes the comment required.
        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            showReasonSelection(false)
            val currentRadioButton = group.findViewById<RadioButton>(checkedId)
            binding.reasonLayout.setText(currentRadioButton.text)
            binding.reasonLayout.setHint(getString(R.string.optional))
            binding.reasonLayout.setNeedShowRequiredSymbol(false)
            binding.reasonLayout.setError(false)
            if (binding.otherReasonButton.isChecked) {
                binding.commentaryLayout.setHint(getString(R.string.required))
                binding.commentaryLayout.setNeedShowRequiredSymbol(true)
            } else {
                binding.commentaryLayout.setError(false)
                binding.commentaryLayout.setHint(getString(R.string.optional_add_comment_title))
                binding.commentaryLayout.setNeedShowRequiredSymbol(false)
            }
        }

        // This only sets the comment error, while "other" is checked and the text is empty; it
        // never clears it.
        binding.commentaryLayout.setTextChangedListener { text: Editable? ->
            if (binding.otherReasonButton.isChecked && (text == null || text.isEmpty())) binding.commentaryLayout.setError(
                true)
        }

        // The comment check returns early, so with "other" checked and no comment the reason field
        // is not validated on that tap.
        binding.cancelOrderButton.setOnClickListener {
            if (binding.otherReasonButton.isChecked) {
                if (binding.commentaryLayout.getText().isNullOrEmpty()) {
                    binding.commentaryLayout.setError(true)
                    return@setOnClickListener
                }
            }
            if (binding.reasonLayout.getText().isNullOrEmpty()) {
                binding.reasonLayout.setError(true)
            } else {

                // Reason and comment are joined by a space and trimmed, so reason "Late" with an
                // empty comment sends "Late".
                presenter.cancelOrder("${binding.reasonLayout.getText()} ${binding.commentaryLayout.getText()}".trim())
                // The event is tracked when the request starts, before its result is known.
                AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.CANCEL_ORDER)
            }
        }
    }

    companion object {
        /**
         * The argument keys here must match those read in providePresenter.
         */
        fun newInstance(
            orderId: Int,
            finalPrice: Float,
            departmentContacts: String?,
            isOrderCanceled: Boolean,
        ): CancelOrderDialog {
            CancelOrderDialog().apply {
                val args = Bundle()
                args.putInt("order_id", orderId)
                args.putFloat("finalPrice", finalPrice)
                args.putString("depContacts", departmentContacts)
                args.putBoolean("is_order_canceled", isOrderCanceled)
                arguments = args
                // This returns from newInstance itself, from inside apply.
                return this
            }
        }
    }
}
