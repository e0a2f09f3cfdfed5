/*
 * Collects an order rating and submits it. loadOrder stores the order id, fetches the order, turns
 * its items into ratingItems and keeps its saved and default criteria. The view then changes
 * per-item ratings, criteria flags, the score, the feedback and anonymity, all held in fields
 * until submitRating packs them into one ScoreUseCase call. selectedCriteria starts empty and is
 * filled only by applyDefaultCriteria or applySavedCriteria, so setCriterionSelected has nothing
 * to change before one of them runs.
 */
package ru.obterel.android.presenter

import eh.RatingMapper
import analytics.Analytics2
import kg.GetOrderByIdUseCase
import kg.ScoreUseCase
import kh.RatingOrderRedesignView
import mh.RatingEvent
import mh.RatingItem
import mh.RatingState
import model.Order
import callback.Callback
import moxy.InjectViewState

@InjectViewState
class RatingOrderRedesignPresenter(
    private val getOrderUseCase: GetOrderByIdUseCase,
    private val scoreUseCase: ScoreUseCase,
    private val analytics: Analytics2
) : BasePresenter<RatingOrderRedesignView>() {

    /**
     * Replaced by loadOrder, edited in place by onRatingEvent and mapped to score items on submit.
     */
    private var ratingItems = mutableListOf<RatingItem>()
    /**
     * Working criteria list; only entries whose selected equals 1 are submitted.
     */
    private var selectedCriteria: MutableList<Order.Criterion> = ArrayList()
    private var defaultCriteria: List<Order.Criterion> = emptyList()
    private var savedCriteria: List<Order.Criterion> = emptyList()
    /**
     * Stays 0 until loadOrder sets it, and submitRating sends whatever value it holds.
     */
    private var orderId : Int = 0
    private var score : Int = 0
    private var anonymous : Boolean = false
    private var feedback = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
    }

    /**
     * The event must match an item, because with no match the index is -1 and the list access
     * throws.
     */
    fun onRatingEvent(event: RatingEvent) {
        // An item matches only when both its id and its product's equal the event's.
        val index = ratingItems.indexOfFirst { item -> event.id == item.id && (event.value == item.productId) }
        // Each branch toggles its state. Example: Good followed by Good gives Unset, and Good
        // followed by Bad gives Bad.
        when (event) {
            is RatingEvent.Good -> {
                ratingItems[index] = ratingItems[index].copy(
                    state = if (ratingItems[index].state == RatingState.Good) RatingState.Unset else RatingState.Good
                )
                viewState.updateRatingItems(ratingItems, index)
            }
            is RatingEvent.Bad -> {
                ratingItems[index] = ratingItems[index].copy(
                    state = if (ratingItems[index].state == RatingState.Bad) RatingState.Unset else RatingState.Bad
                )
                viewState.updateRatingItems(ratingItems, index)
            }
            is RatingEvent.Neutral -> {
                ratingItems[index] = ratingItems[index].copy(
                    state = if (ratingItems[index].state == RatingState.Neutral) RatingState.Unset else RatingState.Neutral
                )
                viewState.updateRatingItems(ratingItems, index)
            }
        }
    }

    fun setCriterionSelected(selected: Boolean, criterionId: Int){
        // find yields null for an unknown id, and indexOf(null) then gives -1, so the update is
        // skipped.
        val position = selectedCriteria.indexOf(selectedCriteria.find { criterionId == it.id })
        if (position >= 0) {
            // Selection is stored as 1 or 0 rather than a boolean.
            selectedCriteria[position] = selectedCriteria[position].copy(selected = if (selected) 1 else 0)
            viewState.updateCriteria(selectedCriteria, position)
        }
    }

    fun setAnonymous(anonymous: Boolean) {
        this.anonymous = anonymous
    }

    fun submitRating(){
        val callback = object : Callback<Order>() {
            override fun onSuccess(result: Order) {
                viewState.onRatingSubmitted(orderId)
            }
            override fun onError(cause: Throwable) {
                viewState.showError(cause)
            }
        }

        scoreUseCase.execute(
            callback,
            ScoreUseCase.Params(
                orderId,
                RatingMapper.toScoreItems(ratingItems),
                Order.OrderContents(
                    score,
                    feedback,
                    selectedCriteria.filter { it.selected == 1 },
                    emptyList(),
                    anonymous = anonymous
                )
            )
        )
    }

    fun setScore(score: Int){
        this.score = score
    }

    fun applyDefaultCriteria() {
        if (defaultCriteria.isEmpty()) {
            return
        }
        // Only the first elements are compared. If the heads already match, the list is kept as it
        // is, together with its current selected flags.
        if (selectedCriteria.firstOrNull() != defaultCriteria.first()) {
            selectedCriteria.clear()
            selectedCriteria.addAll(defaultCriteria)
            viewState.updateCriteria(selectedCriteria, null)
        }
    }

    fun applySavedCriteria() {
        if (savedCriteria.isEmpty()) {
            return
        }
        // The same head-only comparison is applied here against savedCriteria.
        if (selectedCriteria.firstOrNull() != savedCriteria.first()) {
            selectedCriteria.clear()
            selectedCriteria.addAll(savedCriteria)
            viewState.updateCriteria(selectedCriteria, null)
        }
    }

    fun setFeedback(feedback: String) {
        this.feedback = feedback
    }

    fun loadOrder(orderId: Int) {
        this.orderId = orderId

        val callback = object : Callback<Order>() {
            override fun onSuccess(result: Order) {
                val items = RatingMapper.toRatingItems(result.items)
                // The view gets items, while ratingItems holds a separate mutable copy that later
                // events edit.
                ratingItems = items.toMutableList()
                viewState.updateRatingItems(items, null)

                // If the order lacks either criteria list, the value held earlier is kept.
                result.contents?.savedCriteria?.let { savedCriteria = it.toList() }
                result.contents?.defaultCriteria?.let { defaultCriteria = it.toList() }

                viewState.showOrder(result)
            }
            override fun onError(cause: Throwable) {
                viewState.showError(cause)
            }
        }

        getOrderUseCase.execute(
            callback,
            GetOrderByIdUseCase.Params(
                orderId,
                pin = true
            )
        )

    }
}
