/*
 * Declares the info page view, whose calls are all kept for replay when a view attaches.
 */
package kh

import model.InfoPage
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/** An info page: its text, or the loading and the connection error. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface AgreementView : MvpView {
    fun showPage(page: InfoPage)
    fun showLoadError(show: Boolean)
    fun showLoading(show: Boolean)
}
