/*
 * Turns each DeliveryFlowView call into a command. The progress and error calls use
 * AddToEndSingleStrategy, so only the latest of each is kept and replayed to a reattached view.
 * openDeliveryFlow and goBack use OneExecutionStateStrategy, so they run once and are then
 * dropped.
 */
package ru.obterel.android.feature.address

import base.BaseViewState
import deliveryflow.DeliveryFlowView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

class SelectDeliveryFlowViewState : BaseViewState<DeliveryFlowView>(), DeliveryFlowView {
    override fun openDeliveryFlow() = command("openDeliveryFlow", OneExecutionStateStrategy::class) { it.openDeliveryFlow() }

    override fun setProgressVisible(value: Boolean) =
        command("setProgressVisible", AddToEndSingleStrategy::class) { it.setProgressVisible(value) }

    override fun setErrorVisible(value: Boolean) =
        command("setErrorVisible", AddToEndSingleStrategy::class) { it.setErrorVisible(value) }

    override fun goBack() = command("goBack", OneExecutionStateStrategy::class) { it.goBack() }
}
