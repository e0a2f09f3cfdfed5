/*
 * Declares the additional products dialog's view: the groups, per-item redraws, loading, the
 * dismiss after saving, and errors.
 */
package kh

import bh.AdditionalGroup
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/** The cart's additional products with their counts. */
interface CartAdditionalView : MvpView {
    /**
     * showItems and setLoading are kept for replay, while onItemsUpdated runs once, so a
     * reattached view gets the replayed showItems but not the redraws.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showItems(items: List<AdditionalGroup>)

    /** Redraws a product: the group's index, then the product's index within it. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onItemsUpdated(updateIndex: List<Int>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    /** The counts were saved: the dialog closes. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onDismissRequested()

    /**
     * Errors run once and are not replayed.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
