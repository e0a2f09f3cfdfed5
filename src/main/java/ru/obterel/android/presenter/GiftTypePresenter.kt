package ru.obterel.android.presenter

import model.GiftItem
import eh.GiftMapper
import fg.SelectGiftsUseCase
import kh.GiftTypeView
import app.cart.OnChangeQuantityEvent
import moxy.InjectViewState
import model.Cart
import model.Gift
import callback.Callback
import model.PromoEvent

/**
 * Keeps the gift choices for one promo event and submits them to the cart. setPromoEvent builds
 * the list through GiftMapper from the entries, the total already chosen and the limit. toggleGift
 * allows only one gift at count 1, while onGiftEvent enforces each gift's own max and the overall
 * limit, updating isSelected and isDisabled. Each change replaces list elements with copies and
 * sends the whole list to the view again.
 */
@InjectViewState
class GiftTypePresenter(
    private val selectGiftsUseCase: SelectGiftsUseCase
) : BasePresenter<GiftTypeView>() {

    private var promoEvent: PromoEvent? = null
    private val gifts: MutableList<GiftItem> = mutableListOf()

    fun submitGifts() {
        // Before setPromoEvent runs there is nothing to submit and no request is made.
        val promo = promoEvent ?: return
        val callback = object : Callback<Cart>() {
            override fun onSuccess(result: Cart) {
                viewState.notifyParentUpdated()
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
            }
        }
        // One Gift is sent for the promo, listing every item with its current count, zero counts
        // included.
        selectGiftsUseCase.execute(callback, listOf(Gift(promo.id, gifts.map { Gift.Item(it.id, it.count) })))
    }

    fun setPromoEvent(promoEvent: PromoEvent) {
        this.promoEvent = promoEvent
        // The event is stored even when it has no entries; then the list stays unchanged and the
        // view is not updated. New entries are appended to any already held.
        var selected = 0
        val entries = promoEvent.giftInfo?.items ?: return
        if (entries.isEmpty()) {
            return
        }
        for (giftEntry in entries) {
            // For entry counts 1, 0 and 2, selected is 3, and every mapped item gets 3 and the
            // limit.
            selected += giftEntry.count
        }
        val max = promoEvent.giftInfo.count
        gifts.addAll(
            entries
                .map { GiftMapper.map(it, selected, max) })
        viewState.showGifts(gifts)
    }

    fun toggleGift(id: Int) {
        val index = gifts.indexOfFirst { it.id == id }
        val gift = gifts[index]
        // With counts [1, 0, 0], toggling the second gift gives [0, 1, 0]; toggling a gift already
        // at 1 sets every count to 0. isSelected and isDisabled are not changed here.
        gifts.forEachIndexed { i, item ->
            if (i == index) {
                gifts[index] = item.copy(count = if (item.count == 1) 0 else 1)
            } else if (item.count == 1) {
                gifts[i] = item.copy(count = 0)
            }
        }
        viewState.showGifts(gifts)
    }

    fun onGiftEvent(event: OnChangeQuantityEvent) {
        if (event is OnChangeQuantityEvent.Decrement) {
            val counterToDecrease = gifts.indexOfFirst { it.id == event.id }

            val giftInfo = promoEvent?.giftInfo
            giftInfo?.let {
                val totalCount = it.count
                val gift = gifts[counterToDecrease]

                //check here if gift is non zero and dismiss click action
                if (gift.count == 0) return

                //if the limit was reached, enable the gifts below their max again
                if (gifts.sumBy { it.count } == totalCount)
                    // Reaching the limit disabled every gift, so freeing one unit re-enables those
                    // below their own max; gifts at their max stay locked.
                    for (i in gifts.indices) {
                        gifts[i].run {
                            if (count != max) {
                                gifts[i] = copy(isDisabled = false)
                            }
                        }
                    }
                //if gift is "deleted", deselect it
                if (gift.count - 1 == 0) {
                    gifts[counterToDecrease] = gifts[counterToDecrease].copy(isSelected = false)
                }
                // A gift at its own max was locked by Increment and is unlocked here, since it is
                // about to drop below that max.
                if (gifts[counterToDecrease].max == gifts[counterToDecrease].count) {
                    gifts[counterToDecrease] = gifts[counterToDecrease].copy(isDisabled = false)
                }

                // The new count comes from the gift captured before the copies above, one less
                // than its old count.
                gifts[counterToDecrease] = gifts[counterToDecrease].copy(count = gift.count - 1)
                viewState.showGifts(gifts)
            }
        } else if (event is OnChangeQuantityEvent.Increment) {
            val counterToIncrease = gifts.indexOfFirst { it.id == event.id }
            val gift = gifts[counterToIncrease]

            val giftInfo = promoEvent?.giftInfo
            giftInfo?.let {
                val totalCount = it.count
                // With a limit of 3, a total of 2 and a gift at 1 of max 2, both checks pass; the
                // total reaches 3, so every gift is disabled, and this gift then also hits its
                // max.
                if (gifts.sumBy { it.count } + 1 > totalCount) return
                if (gift.count + 1 > gift.max) return
                if (gifts.sumBy { it.count } + 1 == totalCount) {
                    for (i in gifts.indices) {
                        // The gift being increased is disabled too; Decrement re-enables gifts
                        // once the total drops.
                        gifts[i] = gifts[i].copy(isDisabled = true)
                    }
                }
                gifts[counterToIncrease] = gifts[counterToIncrease].copy(count = gift.count + 1, isSelected = true)
                //lock once it reaches its max count
                if (gifts[counterToIncrease].max == gifts[counterToIncrease].count) {
                    gifts[counterToIncrease] = gifts[counterToIncrease].copy(isDisabled = true)
                }

                viewState.showGifts(gifts)
            }
        }
    }
}
