package kh

import model.InfoPage
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** An info page shown as HTML. */
interface AgreementView : MvpView {
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoading(show: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showPage(data: InfoPage)

    /** The page failed to load: the user may retry. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showLoadError(show: Boolean)
}
