/*
 * Queues the sort picker's commands under the strategies SortCatalogView declares.
 */
package kh

import base.BaseViewState
import model.SortModel
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SortCatalogViewState : BaseViewState<SortCatalogView>(), SortCatalogView {
    override fun showSortOptions(sortList: List<SortModel>, currentSortModel: SortModel) =
        command("showSortOptions", AddToEndSingleStrategy::class) { it.showSortOptions(sortList, currentSortModel) }

    /**
     * A close sent while no view is attached waits for the next view and runs there only once.
     */
    override fun close() = command("close", OneExecutionStateStrategy::class) { it.close() }

    override fun showError(e: Throwable) = command("showError", OneExecutionStateStrategy::class) { it.showError(e) }
}
