/*
 * Declares the search screen's commands. The layout, the history, the items and the loading state
 * are kept for a view that attaches later, while the cart dialog and errors run only once.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import zg.CatalogItemModel

interface SearchView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showSearchLayout()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showHistory(history: List<String>)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showItems(items: List<CatalogItemModel>, isSearch: Boolean)

    /**
     * Under SkipStrategy this runs only on views attached right then and is never kept, so a
     * detached screen misses it.
     */
    @StateStrategyType(SkipStrategy::class)
    fun refreshDishItem(itemId: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setLoading(isLoading: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showCartItemDialog(dishId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
