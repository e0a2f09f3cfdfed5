/*
 * Implements CatalogView by wrapping each call in a BaseViewState command with the strategy the
 * interface declares.
 */
package kh

import base.BaseViewState
import model.ExcludedItem
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import zg.CatalogItem
import zg.CategoryKey

class CatalogViewState : BaseViewState<CatalogView>(), CatalogView {
    /**
     * The three catalog commands pass the same tag, catalog, matching the interface's tag, so
     * under AddToEndSingleTagStrategy showCatalog, updateCatalog and showEmptyState replace one
     * another.
     */
    override fun showCatalog(catalog: List<Pair<CategoryKey, List<CatalogItem>>>, isRefresh: Boolean) =
        command("catalog", AddToEndSingleTagStrategy::class) { it.showCatalog(catalog, isRefresh) }

    override fun updateCatalog(catalog: List<Pair<CategoryKey, List<CatalogItem>>>) =
        command("catalog", AddToEndSingleTagStrategy::class) { it.updateCatalog(catalog) }

    override fun showEmptyState() = command("catalog", AddToEndSingleTagStrategy::class) { it.showEmptyState() }

    override fun updateExcludedItem(itemId: Int, categoryId: Int, excludedItem: ExcludedItem?) =
        command("updateExcludedItem", SkipStrategy::class) { it.updateExcludedItem(itemId, categoryId, excludedItem) }

    override fun scrollToCategory(categoryToShow: Int?, itemToShow: Int?) =
        command("scrollToCategory", OneExecutionStateStrategy::class) { it.scrollToCategory(categoryToShow, itemToShow) }

    override fun showLoading(show: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(show) }

    /**
     * Uses the tag showErrorState, not showError, so the kept error panel and the one-off
     * showError(e) below stay distinct commands despite sharing a method name.
     */
    override fun showError(show: Boolean) = command("showErrorState", AddToEndSingleStrategy::class) { it.showError(show) }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
