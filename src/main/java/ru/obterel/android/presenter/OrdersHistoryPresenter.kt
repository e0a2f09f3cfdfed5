/*
 * Keeps a paged order history for the view. Pages from the page use case and single orders pushed
 * by the order subject are merged into one map keyed by order id. The map keeps the order in which
 * ids were first inserted, so an order that arrives again replaces its value in place. Every
 * change re-renders the full list, and paging stops once the number of distinct orders reaches the
 * total reported by the page result.
 */
package ru.obterel.android.presenter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import orderusecase.GetOrdersPageUseCase
import orderusecase.OrderSubject
import view.OrdersHistoryView
import moxy.InjectViewState
import model.Order
import model.OrdersPage
import callback.Callback

@InjectViewState
class OrdersHistoryPresenter(
        private val getOrdersPageUseCase: GetOrdersPageUseCase,
        private val orderSubject: OrderSubject) : BasePresenter<OrdersHistoryView>() {
    private var page: Int = 0
    private var loading: Boolean = false
    private var endReached: Boolean = false
    /**
     * Duplicates across pages and the stream collapse to one entry per id.
     */
    private val ordersById = LinkedHashMap<Int, Order>()

    private fun renderOrders() {
        viewState.showOrders(ordersById.values.toList())
    }

    fun loadFirstPage() {
        getOrdersPageUseCase.execute(object : Callback<OrdersPage>() {
            override fun onSuccess(result: OrdersPage) {
                ordersById += result.orders.map { it.id to it }
                endReached = result.total <= ordersById.size
                viewState.setScrollListenerEnabled(!endReached)
                renderOrders()
                viewState.setEmptyStateVisible(ordersById.isEmpty())
                viewState.setLoaderVisible(false)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
                viewState.setLoaderVisible(true)
            }
        }, 0)
    }

    /**
     * Requests page + 1 because loadFirstPage fetched page 0. The page counter grows only on
     * success, so after a failure the same page is retried.
     */
    fun loadNextPage() {
        if (loading || endReached) return
        loading = true
        viewState.showPageLoading(true)
        getOrdersPageUseCase.execute(object : Callback<OrdersPage>() {
            override fun onSuccess(result: OrdersPage) {
                ordersById.putAll(result.orders.map { it.id to it }.toMap())
                // For example, with a total of 45, holding 40 orders keeps paging going, while
                // holding 45 ends it and turns off the scroll listener.
                endReached = result.total <= ordersById.size
                if (endReached) {
                    viewState.setScrollListenerEnabled(false)
                }
                renderOrders()
                viewState.showPageLoading(false)
                page++
                loading = false
            }

            override fun onError(e: Throwable) {
                loading = false
                viewState.showError(e)
                viewState.showPageLoading(false)
            }
        }, page + 1)
    }

    /**
     * Loads page 0 and subscribes to order updates, registering the subscription through
     * addDisposable.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadFirstPage()
        orderSubject.observe(object : Observer<Order> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(order: Order) {
                ordersById.put(order.id, order)
                renderOrders()
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }
        })
    }
}
