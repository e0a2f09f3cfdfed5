/*
 * Shows a pickup offer when delivery is closed, filled from what the presenter passes to
 * showDeliveryClosestSelf. With both a closing time and a pickup point, the title ends in a
 * coloured span giving the time from pickup to closing, and the cancel button shows the closing
 * time. Otherwise it shows an error naming the first department. Cancel dismisses the dialog,
 * while confirm hands off to the presenter's clearDeliveryType, and close() is the view method
 * that dismisses.
 */
package ru.obterel.android.view.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.view.View
import androidx.core.content.ContextCompat
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.cart.DeliveryClosestSelfPresenter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kh.DeliveryClosestSelfView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.Department
import model.Cart.DeliveryClosestSelf
import base.BaseDialogFragment
import base.viewBinding
import extensions.hide
import javax.inject.Inject
import javax.inject.Provider
import ag.ChooseCardInjector
import ru.obterel.android.databinding.DialogDeliveryClosestSelfBinding

class DeliveryClosestSelfDialog : BaseDialogFragment(), DeliveryClosestSelfView {

    @InjectPresenter
    lateinit var presenter: DeliveryClosestSelfPresenter

    @Inject
    lateinit var presenterProvider: Provider<DeliveryClosestSelfPresenter>

    private val binding: DialogDeliveryClosestSelfBinding by viewBinding(DialogDeliveryClosestSelfBinding::bind)

    /**
     * Gives 24-hour "HH:mm" text for both the closing time on the cancel button and the pickup
     * time in the item.
     */
    private val timeFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override val layoutId: Int
        get() = R.layout.dialog_delivery_closest_self

    @ProvidePresenter
    fun providePresenter(): DeliveryClosestSelfPresenter = presenterProvider.get()

    override fun showDeliveryClosestSelf(
        selfPickUpPoint: DeliveryClosestSelf?,
        timeClosed: Date?,
        address: String?,
        departments: List<Department>
    ) {
        // Texts are chosen first, then the pickup item is shown or hidden on its own test of
        // selfPickUpPoint.
        bindDeliveryInfo(selfPickUpPoint, timeClosed, departments)
        bindSelfDeliveryItem(selfPickUpPoint)
    }

    override fun close() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection finishes before super.onCreate, where Moxy asks providePresenter for the presenter.
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    private fun bindDeliveryInfo(selfPickUpPoint: DeliveryClosestSelf?, timeClosed: Date?, departments: List<Department>) {
        // The title's duration needs both dates, so a missing closing time alone is enough to fall
        // into the error branch.
        if (timeClosed != null && selfPickUpPoint != null) {
            binding.titleText.text = buildTitle(timeClosed, selfPickUpPoint.date)
            binding.descriptionText.text = getString(R.string.delivery_closest_address)
            binding.cancelButton.text = String.format(
                getString(R.string.delivery_closest_cancel),
                timeFormat.format(timeClosed)
            )
            binding.confirmButton.text = getString(R.string.delivery_closest_confirm_redesign)
        } else {
            // Precondition: departments must hold at least one element, since the error text reads
            // the first one's id.
            binding.titleText.text = getString(R.string.delivery_closest_title_address)
            binding.descriptionText.text = String.format(
                getString(R.string.delivery_closest_error_address),
                departments[0].id
            )
            // The confirm button is not set in this branch, so it keeps the text from the layout.
            binding.cancelButton.text = getString(R.string.delivery_closest_cancel_button)
        }
    }

    private fun bindSelfDeliveryItem(selfPickUpPoint: DeliveryClosestSelf?) {
        binding.run {
            if (selfPickUpPoint != null) {
                selfAddressText.text = selfPickUpPoint.address
                selfTimeText.text = timeFormat.format(selfPickUpPoint.date)
            } else {
                // With no pickup point, the item is hidden instead of leaving its address and time empty.
                selfDeliveryItem.hide()
            }
        }
    }

    private fun setupClickListeners() {
        binding.cancelButton.setOnClickListener(::handleCancelClick)
        binding.confirmButton.setOnClickListener(::handleConfirmClick)
    }

    private fun handleCancelClick(view: View) {
        dismiss()
    }

    private fun handleConfirmClick(view: View) {
        // The dialog stays open here; it is dismissed only when close() is called.
        presenter.clearDeliveryType()
    }

    /**
     * The title text, a space, then the duration tinted main_color, frozen into an immutable
     * SpannedString.
     */
    private fun buildTitle(deliveryTime: Date, pickupTime: Date): SpannedString {
        val title = SpannableStringBuilder()
        title.append(getString(R.string.delivery_closest_title))
        title.append(" ")
        // This append overload attaches the span only to the appended range.
        title.append(
            formatDuration(deliveryTime, pickupTime),
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.main_color)),
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return SpannedString(title)
    }

    /**
     * Splits delivery minus pickup time into whole hours and leftover minutes; TimeUnit.convert
     * truncates toward zero. Example: 14:30 minus 12:15 is 8,100,000 ms, giving 2 hours and 135 − 120 = 15
     * minutes. Hours appear only when positive, minutes by magnitude, and equal times yield an
     * empty string.
     */
    private fun formatDuration(deliveryTime: Date, pickupTime: Date): String {
        val range = StringBuilder()
        val delta = deliveryTime.time - pickupTime.time
        val hours = TimeUnit.HOURS.convert(delta, TimeUnit.MILLISECONDS)
        // Minutes left over after the whole hours
        val minutes = abs(
            TimeUnit.MINUTES.convert(delta, TimeUnit.MILLISECONDS) - hours * 60
        )
        // A negative delta, such as pickup at 13:00 and closing at 12:20, gives hours 0 by
        // truncation and minutes 40, so only the minutes part is written.
        if (hours > 0) {
            range.append(
                resources.getQuantityString(R.plurals.plurals_hours, hours.toInt(), hours)
            )
        }
        if (minutes > 0) {
            // The space is added even when no hours were written, so the result then starts with
            // it.
            range.append(" ")
            range.append(
                resources.getQuantityString(R.plurals.plurals_minutes, minutes.toInt(), minutes)
            )
        }
        return range.toString()
    }

    /**
     * Sets one typeface for both measuring and drawing, so text is laid out with the same font it
     * is drawn in.
     */
    class CustomTypefaceSpan(
        private val typeface: Typeface,
    ) : MetricAffectingSpan() {

        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }

    }

    companion object {
        /**
         * Takes no arguments, since every value it shows comes from the presenter.
         */
        fun newInstance(): DeliveryClosestSelfDialog =
            DeliveryClosestSelfDialog()
    }

}
