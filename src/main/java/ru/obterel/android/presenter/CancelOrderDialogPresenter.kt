/*
 * Holds order data from setOrderData, which must run before the first view attaches, because
 * onFirstViewAttach reads needsHotline to decide whether to fetch the hotline phone. cancelOrder
 * sends a cancel request for the stored orderId with the reason the user gave. Every outcome turns
 * the progress indicator off. A false result shows the same error message as a thrown error.
 */
package ru.obterel.android.presenter

import android.util.Log
import dg.GetHotlinePhoneUseCase
import orders.CancelOrderUseCase
import kh.CancelOrderDialogView
import moxy.InjectViewState
import callback.Callback
import ru.goulash.sytyikorol.R

@InjectViewState
class CancelOrderDialogPresenter(private val cancelOrderUseCase: CancelOrderUseCase,
                                 private val getHotlinePhone: GetHotlinePhoneUseCase) : BasePresenter<CancelOrderDialogView>() {

    companion object {
        private const val TAG = "TAGGER"
    }

    /**
     * Stays 0 until setOrderData runs, and cancelOrder sends whatever value is stored.
     */
    private var orderId = 0
    private var orderTotal = 0f
    private var needsHotline = false
    /**
     * Starts as the department number from setOrderData. A successful hotline fetch replaces it.
     */
    private var hotlinePhone = ""

    private fun loadHotlinePhone() {
        val callback: Callback<String> = object : Callback<String>() {
            override fun onSuccess(hotlineNumber: String) {
                hotlinePhone = hotlineNumber
                // This presenter calls showOrderInfo only here. A failed fetch only logs at debug
                // level and shows nothing.
                viewState.showOrderInfo(orderTotal, hotlinePhone)
            }

            override fun onError(e: Throwable) {
                Log.d(TAG, "onErrorPhone: $e")
            }
        }

        getHotlinePhone.execute(callback, null)
    }

    fun cancelOrder(reason: String) {
        viewState.showProgress(true)
        val callback: Callback<Boolean> = object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                if (result) {
                    Log.d(TAG, "onSuccess: order " + orderId + " has been canceled")
                    viewState.showProgress(false)
                    viewState.onOrderCanceled()
                } else {
                    viewState.showProgress(false)
                    viewState.showErrorMessage(R.string.error_cancel_order_dialog)
                }
            }

            override fun onError(e: Throwable) {
                Log.d(TAG, "onError: $e")
                viewState.showProgress(false)
                viewState.showErrorMessage(R.string.error_cancel_order_dialog)
            }
        }
        val params = CancelOrderUseCase.CancelOrderParams(orderId, reason, true)
        cancelOrderUseCase.execute(callback, params)
    }

    /**
     * departmentNumber goes into hotlinePhone, where a later hotline fetch may overwrite it.
     */
    fun setOrderData(orderId: Int, orderTotal: Float, departmentNumber: String, needsHotline: Boolean) {
        this.orderId = orderId
        this.orderTotal = orderTotal
        hotlinePhone = departmentNumber
        this.needsHotline = needsHotline
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (needsHotline) {
            loadHotlinePhone()
        }
    }
}
