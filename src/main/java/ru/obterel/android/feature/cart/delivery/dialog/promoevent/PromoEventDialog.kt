/*
 * Dialog that shows a promo event's title and description, with a content fragment below them
 * chosen by the event's info type: discount, gift (selected or unselected) or dish. The event and
 * a new-event flag arrive in the arguments set by newInstance and are read in onCreate and
 * onViewCreated. The select button reports the event id to the parent as a fragment result under
 * REQUEST_KEY. The action button either closes the dialog or, for gift types, asks the child found
 * by the "GiftTypeFragment" tag to apply its choice.
 */
package ru.obterel.android.feature.cart.delivery.dialog.promoevent

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import base.BaseDialogFragment
import base.viewBinding
import cart.Applicable
import model.PromoEvent
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogPromoEventBinding
import ru.obterel.android.view.component.PromoEventCard
import ru.obterel.android.view.fragment.GiftTypeFragment

class PromoEventDialog : BaseDialogFragment() {

    private val binding by viewBinding(DialogPromoEventBinding::bind)
    /**
     * Read from the arguments in onCreate, so it is already set when onViewCreated and the show
     * helpers use it.
     */
    private var promoEvent: PromoEvent? = null

    override val layoutId = R.layout.dialog_promo_event

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        promoEvent = requireArguments().getParcelable(EXTRA_PROMO_EVENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the default listener. Discount and dish content replace it with a plain dismiss,
        // so only the gift types keep onApplyClick.
        binding.btnAction.setOnClickListener { onApplyClick(it) }
        binding.tvTitle.text = promoEvent?.title
        binding.promoDescription.visibility = if (promoEvent?.description.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.promoDescription.text = promoEvent?.description

        binding.btnSelect.setOnClickListener { onSelectClick(it) }
        // getBoolean returns false when the flag is missing, which gives the promo_select label.
        binding.btnSelect.text = if (requireArguments().getBoolean(EXTRA_IS_NEW_EVENT)) {
            getString(R.string.change_promo)
        } else {
            getString(R.string.promo_select)
        }

        // After recreation the child fragment manager restores the content fragment itself, so
        // only the button is set up again: adding the content would put a second copy in the
        // container.
        val addContent = savedInstanceState == null

        // A null or unknown type adds no content and leaves the action button with this default
        // listener and its layout text.
        when (promoEvent?.info?.type) {
            PromoEventCard.PromoType.DISCOUNT.type -> showDiscountContent(promoEvent, addContent)
            PromoEventCard.PromoType.GIFT.type -> showGiftContent(addContent)
            PromoEventCard.PromoType.UNSELECTED_GIFT.type -> showGiftContent(addContent)
            PromoEventCard.PromoType.DISH.type -> showDishContent(addContent)
        }
    }

    private fun showDiscountContent(promoEvent: PromoEvent?, addContent: Boolean) {
        binding.btnAction.setOnClickListener { onCancelClick(it) }
        binding.btnAction.text = getString(R.string.close)

        if (addContent) childFragmentManager.beginTransaction()
            .add(R.id.container, DiscountFragment.newInstance(promoEvent))
            .commit()
    }

    private fun showGiftContent(addContent: Boolean) {
        // The order of these checks matters. A new event always offers to add the gift, even when
        // there is only one. Otherwise a single gift gives the close label, which matches the
        // early dismiss in onApplyClick. For example, a non-new event with 1 gift shows "close",
        // and pressing the button just dismisses.
        binding.btnAction.text = when {
            requireArguments().getBoolean(EXTRA_IS_NEW_EVENT) -> getString(R.string.yes_add_gift)
            promoEvent?.giftInfo?.items?.size == 1 -> getString(R.string.close)
            else -> getString(R.string.promo_select_gift)
        }

        if (addContent) childFragmentManager.beginTransaction()
            .add(R.id.container, GiftTypeFragment.newInstance(promoEvent), "GiftTypeFragment")
            .commit()
    }

    private fun showDishContent(addContent: Boolean) {
        binding.btnAction.setOnClickListener { onDismissClick(it) }
        binding.btnAction.text = getString(R.string.close)

        if (addContent) childFragmentManager.beginTransaction()
            .add(R.id.container, DishListFragment.newInstance(promoEvent))
            .commit()
    }

    private fun onDismissClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
    }

    private fun onSelectClick(@Suppress("UNUSED_PARAMETER") view: View) {
        promoEvent?.also {
            // The parent listening on REQUEST_KEY receives only the id. With a null event nothing
            // is sent, but the dialog still closes.
            setFragmentResult(REQUEST_KEY, bundleOf(ARG_PROMO_ID to it.id))
        }
        dismiss()
    }

    private fun onApplyClick(@Suppress("UNUSED_PARAMETER") view: View) {
        when (promoEvent?.info?.type) {
            PromoEventCard.PromoType.DISCOUNT.type -> {
            }
            PromoEventCard.PromoType.GIFT.type -> {
                val items = promoEvent?.giftInfo?.items
                // With one gift there is nothing to choose, so apply only closes the dialog; a new
                // event's button offers to add the gift, so it applies it.
                if (items?.size == 1 && !requireArguments().getBoolean(EXTRA_IS_NEW_EVENT)) {
                    dismiss()
                    return
                }
                (childFragmentManager.findFragmentByTag("GiftTypeFragment") as? Applicable)?.apply()
            }
            PromoEventCard.PromoType.UNSELECTED_GIFT.type -> {
                (childFragmentManager.findFragmentByTag("GiftTypeFragment") as? Applicable)?.apply()
            }
            PromoEventCard.PromoType.DISH.type -> {
            }
        }
    }

    fun sendEmptyResult() {
        // The empty bundle carries no ARG_PROMO_ID, unlike the result sent by onSelectClick.
        setFragmentResult(REQUEST_KEY, bundleOf())
        dismiss()
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()
    }

    companion object {
        const val EXTRA_PROMO_EVENT = "ru.goulash.sytyikorol.PromoEventDialog.EXTRA_PROMO_EVENT"
        private const val EXTRA_IS_NEW_EVENT = "ru.goulash.sytyikorol.PromoEventDialog.EXTRA_IS_NEW_EVENT"

        const val REQUEST_KEY = "ru.goulash.sytyikorol.PromoEventDialog.REQUEST_KEY"
        const val ARG_PROMO_ID = "ru.goulash.sytyikorol.PromoEventDialog.ARG_PROMO_ID"

        /**
         * The event is stored as a Parcelable and read back in onCreate. The child fragments
         * receive the same event through their own newInstance.
         */
        fun newInstance(promoEvent: PromoEvent, isNewPromo: Boolean): PromoEventDialog {
            return PromoEventDialog().apply {
                arguments = bundleOf(
                    EXTRA_IS_NEW_EVENT to isNewPromo,
                    EXTRA_PROMO_EVENT to promoEvent
                )
            }
        }
    }
}
