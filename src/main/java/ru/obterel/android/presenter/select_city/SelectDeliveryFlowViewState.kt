/*
 * Moxy view state for the delivery flow entry screen. The latest content and progress visibility
 * are replayed to a recreated view. The two navigation commands fire once and are not replayed, so
 * a screen rebuilt after navigating does not navigate again.
 */
package ru.obterel.android.presenter.select_city

import base.BaseViewState
import kh.DeliveryFlowView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SelectDeliveryFlowViewState : BaseViewState<DeliveryFlowView>(), DeliveryFlowView {
    override fun setContentVisible(visible: Boolean) =
        command("setContentVisible", AddToEndSingleStrategy::class) { it.setContentVisible(visible) }

    override fun setProgressVisible(visible: Boolean) =
        command("setProgressVisible", AddToEndSingleStrategy::class) { it.setProgressVisible(visible) }

    override fun navigateToDeliveryFlow() =
        command("navigateToDeliveryFlow", OneExecutionStateStrategy::class) { it.navigateToDeliveryFlow() }

    override fun navigateToSelectCity() =
        command("navigateToSelectCity", OneExecutionStateStrategy::class) { it.navigateToSelectCity() }
}
