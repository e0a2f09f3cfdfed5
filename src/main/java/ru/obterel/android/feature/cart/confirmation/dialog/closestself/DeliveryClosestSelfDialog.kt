/*
 * Offers a nearby self-pickup point as an alternative to a later delivery. The presenter calls
 * showSelfDelivery, which fills the title, description and buttons. It also shows or hides the
 * pickup row, depending on whether both a pickup point and a delivery time are present. Confirm
 * logs an analytics event and then defers to the presenter. The presenter may answer through close
 * or showStopList. Cancel only dismisses. As with other Moxy dialogs, injection precedes
 * super.onCreate so providePresenter has its provider.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.closestself

import analytics.AnalyticsEvent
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
import base.BaseDialogFragment
import base.viewBinding
import delivery.DeliveryClosestSelfView
import model.Department
import analytics.AnalyticsUtility
import javax.inject.Inject
import javax.inject.Provider
import di.ConfirmationComponent
import extensions.hide
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogDeliveryClosestSelfBinding
import selfdelivery.SelfDeliveryPoint
import stoplist.StopListNewDialog
import util.DateFormatter
import java.util.Date
import java.util.concurrent.TimeUnit

class DeliveryClosestSelfDialog : BaseDialogFragment(), DeliveryClosestSelfView {
    private val binding by viewBinding(DialogDeliveryClosestSelfBinding::bind)

    override val layoutId: Int = R.layout.dialog_delivery_closest_self

    @InjectPresenter
    lateinit var presenter: DeliveryClosestSelfPresenter

    @Inject
    lateinit var presenterProvider: Provider<DeliveryClosestSelfPresenter>

    @ProvidePresenter
    fun providePresenter(): DeliveryClosestSelfPresenter = presenterProvider.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(ConfirmationComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    /**
     * Cancel closes the dialog without telling the presenter; only confirm reaches it.
     */
    private fun setupListeners() = binding.run {
        cancelButton.setOnClickListener { dismiss() }
        confirmButton.setOnClickListener {
            AnalyticsUtility().logEvent(AnalyticsEvent.CONFIRM_ADDRESS, emptyMap())
            presenter.onConfirmAddress()
        }
    }

    /**
     * selfTimeStart is taken after the prefix and the space, so the colour span covers only the
     * duration text; the builder is then copied into an immutable SpannedString.
     */
    private fun buildSelfTimeText(deliveryTime: Date, selfTime: Date): SpannedString {
        return SpannableStringBuilder().apply {
            append(getString(R.string.delivery_closest_to_you))
            append(" ")
            val color = ContextCompat.getColor(requireContext(), R.color.green_2)
            val selfTimeStart = length
            append(formatDuration(deliveryTime, selfTime))
            setSpan(ForegroundColorSpan(color), selfTimeStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.let { SpannedString(it) }
    }

    /**
     * Formats deliveryTime minus selfTime as hours plus leftover minutes. For example, 95 minutes
     * gives hours 1 and minutes 95 − 60 = 35, so both plurals are appended. When hours is 0 the
     * result starts with a space. A negative difference truncates toward zero, so −95 minutes
     * gives hours −1, which is skipped, and minutes 35. Under one minute yields an empty string.
     */
    private fun formatDuration(deliveryTime: Date, selfTime: Date): String {
        val sb = StringBuilder()

        val durationMillis = deliveryTime.time - selfTime.time
        val hours = TimeUnit.HOURS.convert(durationMillis, TimeUnit.MILLISECONDS)
        // Minutes left over after the whole hours
        val minutes = Math.abs(TimeUnit.MINUTES.convert(durationMillis, TimeUnit.MILLISECONDS) - hours * 60)

        if (hours > 0) {
            sb.append(resources.getQuantityString(R.plurals.self_hours, hours.toInt(), hours))
        }

        if (minutes > 0) {
            sb.append(" ")
            sb.append(resources.getQuantityString(R.plurals.self_minutes, minutes.toInt(), minutes))
        }

        return sb.toString()
    }

    private fun fillContent(
        self: SelfDeliveryPoint?,
        deliveryTime: Date?,
        departments: List<Department>,
        displayTimeZone: String?
    ) {
        // The unavailable branch reads departments[0], so the list must not be empty here; the
        // confirm button keeps its layout text in this branch.
        if (deliveryTime == null || self == null) {
            binding.titleText.text = getString(R.string.delivery_closest_not_possible)
            binding.descriptionText.text = String.format(
                getString(R.string.delivery_not_available_titlecase),
                departments[0].id
            )
            binding.cancelButton.text = getString(R.string.delivery_pick_another_address)
        } else {
            // The title shows how much sooner the pickup time is than the delivery time.
            binding.titleText.text = buildSelfTimeText(deliveryTime, self.time)
            binding.descriptionText.text = getString(R.string.delivery_only_minimal_order)
            // The cancel button names the delivery time in 24-hour form, shown in displayTimeZone.
            binding.cancelButton.text = String.format(
                getString(R.string.delivery_pick_other_delivery),
                DateFormatter.format(
                    DateFormatter.DateTimeFormat.TIME_24H, deliveryTime,
                    displayTimeZone
                )
            )
            binding.confirmButton.text = getString(R.string.confirm_address)
        }
    }

    /**
     * Without a pickup point the whole pickup row is hidden rather than left blank.
     */
    private fun fillSelf(self: SelfDeliveryPoint?, displayTimeZone: String?) = binding.run {
        if (self != null) {
            selfAddressText.text = self.address
            selfTimeText.text = DateFormatter.format(DateFormatter.DateTimeFormat.TIME_24H, self.time, displayTimeZone)
        } else {
            selfDeliveryItem.hide()
        }
    }

    override fun showSelfDelivery(self: SelfDeliveryPoint?, deliveryTime: Date?, deliveryAddress: String?, departments: List<Department>,
                                  displayTimeZone: String?) {
        // fillContent runs before fillSelf; each handles a null pickup point on its own.
        fillContent(self, deliveryTime, departments, displayTimeZone)
        fillSelf(self, displayTimeZone)
    }

    override fun close() {
        dismiss()
    }

    override fun showStopList(stopList: List<StopListNewDialog.StopItem>, isCartEmpty: Boolean) {
        // The stop-list dialog receives the inverted cart-empty flag and is shown on the
        // activity's fragment manager, not this dialog's child manager.
        StopListNewDialog.create(stopList, !isCartEmpty).show(requireActivity().supportFragmentManager, "StopListNewDialog.TAG")
    }

    companion object Factory {
        fun create(): DeliveryClosestSelfDialog {
            return DeliveryClosestSelfDialog()
        }
    }

    /**
     * Sets the typeface both when drawing and when measuring, so text width is computed with the
     * same font that is drawn.
     */
    class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }

        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }
}
