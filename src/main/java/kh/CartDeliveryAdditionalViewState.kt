/*
 * Queues CartAdditionalView calls as named commands with the interface's strategies, so a view
 * attaching later gets the groups and the loading state.
 */
package kh

import base.BaseViewState
import bh.AdditionalGroup
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class CartDeliveryAdditionalViewState : BaseViewState<CartAdditionalView>(), CartAdditionalView {
    override fun showItems(items: List<AdditionalGroup>) =
        command("showItems", AddToEndSingleStrategy::class) { it.showItems(items) }

    /**
     * Runs once, so a view attaching later gets the replayed showItems but not these index
     * redraws.
     */
    override fun onItemsUpdated(updateIndex: List<Int>) =
        command("onItemsUpdated", OneExecutionStateStrategy::class) { it.onItemsUpdated(updateIndex) }

    override fun setLoading(isLoading: Boolean) =
        command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    /**
     * Dismiss runs once and is dropped after running.
     */
    override fun onDismissRequested() =
        command("onDismissRequested", OneExecutionStateStrategy::class) { it.onDismissRequested() }

    override fun showError(e: Throwable) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
