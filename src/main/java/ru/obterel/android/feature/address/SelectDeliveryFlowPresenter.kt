/*
 * close() asks the view to go back through viewState, so the one-time goBack command reaches the
 * flow fragment even when it is called while the fragment is detached.
 */
package ru.obterel.android.feature.address

import deliveryflow.DeliveryFlowView
import javax.inject.Inject
import moxy.InjectViewState
import ru.obterel.android.presenter.BasePresenter

/**
 * The address flow's entry: leaves the flow when no address needs choosing.
 */
@InjectViewState
class SelectDeliveryFlowPresenter @Inject constructor() : BasePresenter<DeliveryFlowView>() {

    fun close() {
        viewState.goBack()
    }
}
