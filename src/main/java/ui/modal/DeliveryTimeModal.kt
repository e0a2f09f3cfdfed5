/*
 * Shows delivery timing built by DeliveryInfo, with a label, an icon and a status note, and
 * reports the user's acknowledgement through the fragment result API. newInstance stores a
 * DeliveryType ordinal, a date, a time and an optional time zone name in the arguments.
 * onViewCreated rebuilds a DeliveryInfo from these and asks it for the label, icon and status.
 * Without a date, no DeliveryInfo is built: the label text and start icon are cleared, and the
 * status keeps its layout text. Confirm posts true under RESULT_KEY and dismisses.
 */
package ui.modal

import base.BaseModalFragment
import base.viewBinding
import ru.obterel.android.databinding.ModalDeliveryTimeBinding
import android.os.Bundle
import android.view.View
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.setFragmentResult
import delivery.DeliveryInfo
import delivery.DeliveryInfo.DeliveryState
import model.DeliveryType
import ru.obterel.android.R
import java.util.Date

class DeliveryTimeModal : BaseModalFragment() {

    private val bindingDelegate = viewBinding(ModalDeliveryTimeBinding::bind)
    private val binding by bindingDelegate

    override fun getLayoutId(): Int {
        return R.layout.modal_delivery_time
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The stored int is an ordinal, so both ends depend on DeliveryType's declared order. A
        // missing key reads as 0, the first constant. A value outside the range throws.
        val deliveryType = DeliveryType.values()[requireArguments().getInt(KEY_DELIVERY_TYPE)]
        // A missing key or any value that is not a Date becomes null.
        val date = requireArguments().getSerializable(KEY_DATE).let { it as? Date }
        // A missing time reads as 0, the same value newInstance stores for a null time.
        val time =  requireArguments().getInt(KEY_TIME)
        val timeZone = requireArguments().getString(DISPLAY_TIME_ZONE_TAG)
        // Of the four values, only the date decides whether a DeliveryInfo is built at all.
        val info = date?.let { DeliveryInfo(deliveryType, it, time, timeZone) }

        // A null info sets the text to null, which empties the label.
        binding.deliveryTimeText.text = info?.buildLabel(requireContext())
        val icon = info?.getIcon(requireContext())

        // The icon goes in the start slot, and a null icon removes any start drawable.
        TextViewCompat.setCompoundDrawablesRelative(binding.deliveryTimeText, icon,null,
            null, null)

        info?.let {  binding.deliveryTimeStatus.text = describeType(type = it.status) }
        binding.deliveryTimeConfirm.setOnClickListener(::onConfirmClick)
    }

    private fun describeType(type: DeliveryState): String {
        return when (type) {
            // Self pickup shows its own label, then a blank line, then the general delivery time
            // title.
            DeliveryState.SELF_REGULAR -> "${getString(R.string.delivery_status_self_regular_label)}\n\n${getString(R.string.delivery_time_title)}"
            DeliveryState.DELIVERY_REGULAR -> getString(R.string.delivery_time_title)
            DeliveryState.DELIVERY_CLOSED -> getString(R.string.delivery_closed_label)
            DeliveryState.DELIVERY_HIGH_LOAD -> getString(R.string.delivery_high_load_label)
            // UNKNOWN sets empty text instead of leaving the layout's default status text.
            DeliveryState.UNKNOWN -> ""
        }
    }

    private fun onConfirmClick(v: View) {
        // The result is posted before dismiss, while the fragment still has its parent fragment
        // manager.
        setFragmentResult(DeliveryTimeModal.REQUEST_KEY, Bundle().apply {
            putBoolean(DeliveryTimeModal.RESULT_KEY, true)
        })
        dismiss()
    }

    companion object DeliveryTimeModalFactory {

        const val RESULT_KEY: String =
            "ru.goulash.sytyikorol.DeliveryTimeModal.RESULT_KEY"
        const val REQUEST_KEY: String =
            "ru.goulash.sytyikorol.DeliveryTimeModal.REQUEST_KEY"

        private const val KEY_DELIVERY_TYPE: String = "ru.goulash.sytyikorol.DeliveryTimeModal.INFO_TYPE"

        private const val KEY_DATE: String = "ru.goulash.sytyikorol.DeliveryTimeModal.DELIVERY_DATE"

        private const val KEY_TIME: String = "ru.goulash.sytyikorol.DeliveryTimeModal.DELIVERY_TIME"

        private const val DISPLAY_TIME_ZONE_TAG: String = "display_time_zone"

        fun newInstance(deliveryTypeOrdinal: Int, deliveryDate: Date?, deliveryTime: Int?, displayTimeZone: String?): DeliveryTimeModal =
            DeliveryTimeModal().apply {
                // The capacity of 4 matches the four entries put below.
                arguments = Bundle(4).apply {
                    putInt(KEY_DELIVERY_TYPE, deliveryTypeOrdinal)
                    // A null date is stored as is and reads back as null, which skips DeliveryInfo
                    // entirely.
                    putSerializable(KEY_DATE, deliveryDate)
                    putInt(KEY_TIME, deliveryTime ?: 0)
                    putString(DISPLAY_TIME_ZONE_TAG, displayTimeZone)
                }
            }
    }
}
