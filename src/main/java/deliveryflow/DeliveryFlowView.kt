/*
 * Progress and error visibility keep their latest value across reattachment. Opening the flow and
 * going back run only once, so recreation does not navigate twice.
 */
package deliveryflow

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The address flow's entry screen.
 */
interface DeliveryFlowView : MvpView {
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openDeliveryFlow()

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setProgressVisible(value: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setErrorVisible(value: Boolean)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun goBack()
}
