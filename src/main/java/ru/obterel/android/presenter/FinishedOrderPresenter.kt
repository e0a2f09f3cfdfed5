package ru.obterel.android.presenter

import af.ExcludedItemsException
import ch.PaymentMapper
import ch.ProductMapper
import fg.GetPaymentTypeUseCase
import fg.RepeatUseCase
import kg.GetOrderByIdUseCase
import kh.FinishedOrderView
import moxy.InjectViewState
import og.Cart
import og.ExcludedItem
import og.Order
import og.PaymentMethod
import pa.Callback
import pg.PaymentType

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
     * Zero means unset. setOrderArguments must run before the first attach, because loadOrder
     * reads orderId then.
     */
    private var orderId: Int = 0
    private var showSummary: Boolean = false
    /**
     * This is assigned only when loadOrder succeeds. Calling repeatOrder before that throws.
     */
    private lateinit var order: Order
    private var items: List<ExcludedItem> = arrayListOf()

    private fun checkOnlinePayment(order: Order) {
        // This runs after the order is shown. Its errors are ignored, so payment info appears only
        // for a confirmed online payment.
        getPaymentType.execute(object : Callback<PaymentType> {
            override fun onSuccess(result: PaymentType) {
                if (result.kind == PaymentMethod.PaymentKind.ONLINE) {
                    showPaymentInfo(order)
                }
            }

            override fun onError(error: Throwable) {
            }
        }, null)
    }

    private fun loadOrder() {
        viewState.setLoading(true)
        getOrderByIdUseCase.execute(object : Callback<Order> {
            override fun onSuccess(order: Order) {
                this@FinishedOrderPresenter.order = order
                viewState.showOrder(order, productMapper.map(order.items))
                viewState.setLoading(false)
                checkOnlinePayment(order)
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
                viewState.setLoading(false)
            }
        }, GetOrderByIdUseCase.Params(orderId, true))
    }

    private fun showPaymentInfo(order: Order) {
        // The summary appears only when it was requested in setOrderArguments. A missing contact
        // name is shown as an empty string.
        if (showSummary) {
            with(order) {
                viewState.showOrderInfo(id, amount, contact?.name
                        ?: "", true)
            }
        }
    }

    fun setOrderArguments(orderId: Int, showSummary: Boolean) {
        this.orderId = orderId
        this.showSummary = showSummary
    }

    fun repeatOrder(notCheckItems: Boolean, isChecked: Boolean = false) {
        viewState.setLoading(false)
        // Removal works on a copy, so iterating order.items meanwhile does not throw. With
        // isChecked, products from the last excluded list are dropped. For example, items A, B, C
        // with B excluded leave A, C.
        with(ArrayList(order.items)) {
            if (isChecked) {
                for (item in order.items) {
                    for (exItem in items) {
                        if (item.productId == exItem.productId) remove(item)
                    }
                }
                order.items = this
            }
        }

        val callback = object : Callback<Cart> {
            override fun onSuccess(result: Cart) {
                viewState.setLoading(false)
                viewState.showRepeatSuccess()
            }

            override fun onError(error: Throwable) {
                viewState.setLoading(false)
                // The excluded items are kept so a later repeatOrder(isChecked = true) can drop
                // them.
                if (error is ExcludedItemsException) {
                    items = error.items
                    viewState.showCartItems(items)
                } else {
                    viewState.showError(error)
                }
            }
        }
        repeatUseCase.execute(callback, RepeatUseCase.RepeatParams(notCheckItems, order.id.toString()))
    }

    fun showOrderNumber() {
        if (orderId > 0) {
            viewState.showOrderNumber(orderId)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadOrder()
    }
}
