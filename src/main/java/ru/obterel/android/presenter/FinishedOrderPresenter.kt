/*
 * Shows one finished order and lets the user repeat it into the cart. setOrderArguments must run
 * before the first view attaches, because loadOrder reads orderId then. After the order loads, the
 * payment type is checked, and an online payment opens the cancel dialog only when showSummary was
 * set. repeatOrder needs the order to be loaded, and a repeat that fails with excluded items
 * stores them so that a later call with isChecked set drops those products first.
 */
package ru.obterel.android.presenter

import exceptions.ExcludedItemsException
import ch.PaymentMapper
import mappers.ProductMapper
import fg.GetPaymentTypeUseCase
import fg.RepeatUseCase
import kg.GetOrderByIdUseCase
import kh.FinishedOrderView
import moxy.InjectViewState
import model.Cart
import model.ExcludedItem
import model.Order
import callback.Callback
import model.PaymentType

@InjectViewState
class FinishedOrderPresenter(
    private val getOrderByIdUseCase: GetOrderByIdUseCase,
    private val repeatUseCase: RepeatUseCase,
    private val mapper: PaymentMapper,
    private val productMapper: ProductMapper,
    private val getPaymentType: GetPaymentTypeUseCase
) : BasePresenter<FinishedOrderView>() {

    companion object {
        private val TAG = "mTAG ${FinishedOrderPresenter::class.java.simpleName}"
    }

    /**
     * Stays 0 until setOrderArguments runs; showRatingDialog ignores values of 0 or below.
     */
    private var orderId: Int = 0
    private var showSummary: Boolean = false
    private lateinit var order: Order
    /**
     * Filled only by a failed repeat that reports excluded items, and read by the next repeatOrder
     * call.
     */
    private var excludedItems: List<ExcludedItem> = arrayListOf()

    private fun checkOnlinePayment(order: Order) {
        getPaymentType.execute(object : Callback<PaymentType>() {
            override fun onSuccess(result: PaymentType) {
                if (result.kind == PaymentType.Kind.ONLINE) {
                    showPaymentInfo(order)
                }
            }

            // A failed payment type lookup is ignored, so no payment dialog appears.
            override fun onError(error: Throwable) {
            }
        }, null)
    }

    private fun loadOrder() {
        viewState.setLoading(true)
        getOrderByIdUseCase.execute(object : Callback<Order>() {
            override fun onSuccess(order: Order) {
                this@FinishedOrderPresenter.order = order
                viewState.showOrder(order, productMapper.map(order.items))
                viewState.setLoading(false)
                // The payment check starts only after the order is shown and loading is cleared,
                // and it uses the same order object.
                checkOnlinePayment(order)
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
                viewState.setLoading(false)
            }
        }, GetOrderByIdUseCase.Params(orderId, true))
    }

    private fun showPaymentInfo(order: Order) {
        if (showSummary) {
            with(order) {
                // A missing contact passes an empty phone string to the dialog.
                viewState.showCancelDialog(id, totalPrice, contact?.phone
                        ?: "", true)
            }
        }
    }

    fun setOrderArguments(orderId: Int, showSummary: Boolean) {
        this.orderId = orderId
        this.showSummary = showSummary
    }

    fun repeatOrder(notCheckItems: Boolean, isChecked: Boolean = false) {
        viewState.setLoading(true)
        // Removal works on a copy, so the loops can walk order.items while items are removed. With
        // product ids 1, 2, 3 and 2 excluded, order.items becomes 1, 3, and that shortened list
        // stays on the order for later repeats.
        with(ArrayList(order.items)) {
            if (isChecked) {
                for (item in order.items) {
                    for (excludedItem in excludedItems) {
                        if (item.productId == excludedItem.productId) remove(item)
                    }
                }
                order.items = this
            }
        }

        val callback = object : Callback<Cart>() {
            override fun onSuccess(result: Cart) {
                viewState.setLoading(false)
                viewState.showRepeatSuccess()
            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
                if (error is ExcludedItemsException) {
                    excludedItems = error.items
                    viewState.showStopList(excludedItems)
                } else {
                    viewState.showError(error)
                }
            }
        }
        // The request carries the check flag and the order id as a string.
        repeatUseCase.execute(callback, RepeatUseCase.RepeatParams(notCheckItems, order.id.toString()))
    }

    fun showRatingDialog() {
        if (orderId > 0) {
            viewState.showRatingDialog(orderId)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadOrder()
    }
}
