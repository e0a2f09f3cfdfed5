/*
 * Declares what a presenter tells the delivery flow's entry screen: the retry panel and the
 * progress stay set on a recreated view, while each navigation fires once so it is not repeated on
 * restore.
 */
package kh

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The delivery flow's entry: loads the cities and sends the user on to the map or the city list.
 */
interface DeliveryFlowView : MvpView {
    /** Shows the panel that offers to try loading again. */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setContentVisible(visible: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setProgressVisible(visible: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateToDeliveryFlow()

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateToSelectCity()
}
