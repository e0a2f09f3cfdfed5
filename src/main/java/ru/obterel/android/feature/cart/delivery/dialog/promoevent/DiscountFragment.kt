/*
 * Shows the text of a promo event's info. The event comes from the parcelable argument that
 * newInstance stores under PromoEventDialog.EXTRA_PROMO_EVENT.
 */
package ru.obterel.android.feature.cart.delivery.dialog.promoevent

import android.os.Bundle
import android.view.View
import base.BaseFragment
import base.viewBinding
import model.PromoEvent
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentDiscountTypeBinding

/** The discount of a promo event, as its text tells it. */
class DiscountFragment : BaseFragment() {

    private val binding by viewBinding(FragmentDiscountTypeBinding::bind)

    override val layoutId: Int = R.layout.fragment_discount_type

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null event, or one without info, sets the text to null, which leaves the view empty.
        val promoEvent: PromoEvent? = requireArguments().getParcelable(PromoEventDialog.EXTRA_PROMO_EVENT)
        binding.discountText.text = promoEvent?.info?.text
    }

    companion object {
        fun newInstance(promoEvent: PromoEvent?) = DiscountFragment().apply {
            // The same key writes and reads the event, so both must stay
            // PromoEventDialog.EXTRA_PROMO_EVENT.
            arguments = Bundle().apply { putParcelable(PromoEventDialog.EXTRA_PROMO_EVENT, promoEvent) }
        }
    }
}
