/*
 * Holds the order data handed over by the dialog, sends the cancellation through
 * CancelOrderUseCase and turns the outcome into CancelOrderView calls. setOrderParams must run
 * before the first view attaches, because onFirstViewAttach reads isOrderCanceled to decide
 * whether to fetch the hotline phone and go straight to the final message.
 */
package ru.obterel.android.feature.order.current.dialog.cancel

import android.util.Log
import callback.Callback
import dg.GetHotlinePhoneUseCase
import moxy.InjectViewState
import orders.CancelOrderUseCase
import ru.obterel.android.R
import ru.obterel.android.presenter.BasePresenter
import views.CancelOrderView

@InjectViewState
class CancelOrderDialogPresenter(private val cancelOrderUseCase: CancelOrderUseCase, private val getHotlinePhone: GetHotlinePhoneUseCase) :
    BasePresenter<CancelOrderView>() {

    private var orderId = 0

    private var finalPrice = 0f

    private var phoneNumber:String = ""
    private var isOrderCanceled:Boolean = false

    /**
     * Called from CancelOrderDialog.providePresenter before Moxy attaches the view.
     */
    fun setOrderParams(orderId: Int, finalPrice: Float, departmentNumber: String, isOrderCanceled: Boolean) {
        this.orderId = orderId
        this.finalPrice = finalPrice
        this.phoneNumber = departmentNumber
        this.isOrderCanceled = isOrderCanceled
    }

    /**
     * When the order is not already canceled, nothing is requested and the dialog stays on the
     * reason form.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (isOrderCanceled) {
            requestHotlinePhone()
        }
    }

    private fun requestHotlinePhone() {
        getHotlinePhone.execute(object : Callback<String>() {
            override fun onSuccess(hotlineNumber: String) {
                // The hotline number replaces the department number passed in setOrderParams.
                phoneNumber = hotlineNumber
                viewState.showFinalMessage(finalPrice, phoneNumber)
            }

            // A failure is only logged, so the view stays on the reason form.
            override fun onError(e: Throwable) {
                Log.d("TAGGER", "onErrorPhone: $e")
            }
        }, null)
    }

    fun cancelOrder(reason: String) {
        // Every callback path resets loading to false before it shows a result.
        viewState.setLoading(true)
        cancelOrderUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                // Only a true result closes the dialog; a false one is shown as an error.
                if (result) {
                    Log.d("TAGGER",
                        "onSuccess: order $orderId has been canceled")
                    viewState.setLoading(false)
                    viewState.finish()
                } else {
                    viewState.setLoading(false)
                    viewState.showErrorMessage(R.string.default_error)
                }
            }

            override fun onError(e: Throwable) {
                Log.d("TAGGER", "onError: $e")
                viewState.setLoading(false)
                viewState.showErrorMessage(R.string.default_error)
            }
        }, CancelOrderUseCase.CancelOrderParams(
            orderId,
            reason,
            true))
    }

    companion object
}
