/*
 * Declares the sort picker's commands. The options and the current choice are kept for a view that
 * attaches later; closing and errors run only once.
 */
package kh

import model.SortModel
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface SortCatalogView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showSortOptions(sortList: List<SortModel>, currentSortModel: SortModel)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun close()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
}
