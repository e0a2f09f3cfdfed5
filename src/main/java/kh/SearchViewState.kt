/*
 * Records SearchView calls as commands, each tagged with its method name and given the strategy
 * the interface declares for it.
 */
package kh

import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import zg.CatalogItemModel

class SearchViewState : BaseViewState<SearchView>(), SearchView {
    override fun showSearchLayout() = command("showSearchLayout", AddToEndSingleStrategy::class) { it.showSearchLayout() }

    override fun showHistory(history: List<String>) = command("showHistory", AddToEndSingleStrategy::class) { it.showHistory(history) }

    /**
     * items and isSearch travel in one command, so a replay restores both together, and the latest
     * call replaces any earlier showItems.
     */
    override fun showItems(items: List<CatalogItemModel>, isSearch: Boolean) =
        command("showItems", AddToEndSingleStrategy::class) { it.showItems(items, isSearch) }

    /**
     * Passing SkipStrategy keeps refreshDishItem out of the replayed state, matching SearchView.
     */
    override fun refreshDishItem(itemId: Int) = command("refreshDishItem", SkipStrategy::class) { it.refreshDishItem(itemId) }

    override fun setLoading(isLoading: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isLoading) }

    override fun showCartItemDialog(dishId: Int) =
        command("showCartItemDialog", OneExecutionStateStrategy::class) { it.showCartItemDialog(dishId) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
