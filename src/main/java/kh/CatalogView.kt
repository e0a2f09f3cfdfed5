/*
 * Declares what a presenter tells the catalog screen. The full load, an incremental update and the
 * empty state share the tag catalog, so a restored view gets only the latest of the three. Loading
 * and the error panel are kept separately, while scrolling and exception messages run once.
 */
package kh

import model.ExcludedItem
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import zg.CatalogItem
import zg.CategoryKey

interface CatalogView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "catalog")
    fun showCatalog(catalog: List<Pair<CategoryKey, List<CatalogItem>>>, isRefresh: Boolean)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "catalog")
    fun updateCatalog(catalog: List<Pair<CategoryKey, List<CatalogItem>>>)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "catalog")
    fun showEmptyState()

    /**
     * SkipStrategy keeps nothing, so an update sent while no view is attached is lost;
     * excludedItem may be null.
     */
    @StateStrategyType(SkipStrategy::class)
    fun updateExcludedItem(itemId: Int, categoryId: Int, excludedItem: ExcludedItem?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun scrollToCategory(categoryToShow: Int?, itemToShow: Int?)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(show: Boolean)

    /** The error state, with its retry button. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showError(show: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
