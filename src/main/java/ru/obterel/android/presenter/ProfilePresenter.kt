/*
 * Shows the signed-in user, their settings, an unread-messages flag, a department count and a live
 * list of visible orders through the Moxy view state. loadData either clears the view when the
 * cache holds no user, or starts a 15-second poll that re-fetches the orders page and loads the
 * user followed by that user's settings. Each fetched page replaces ordersById as a whole, while
 * OrderSubject events patch the same map one entry at a time between polls. Both paths end in
 * renderOrders, which also switches the loading indicator off, and the very first OrderSubject
 * event is dropped.
 */
package ru.obterel.android.presenter

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import dg.GetDepartmentsUseCase
import kg.GetOrdersPageUseCase
import kg.OrderSubject
import kh.ProfileView
import mg.VisibilityNotificationIndicator
import ng.GetSettingsUseCase
import ng.GetUserUseCase
import model.Department
import model.Order
import response.OrdersResponse
import model.UserInfo
import callback.Callback
import rx.SchedulersProvider
import ru.obterel.android.data.cache.AppCache
import model.Settings
import moxy.InjectViewState

/**
 * Профиль с поллингом списка заказов и инкрементальными обновлениями из OrderSubject.
 */
@InjectViewState
class ProfilePresenter @Inject constructor(
    private val appCache: AppCache,
    private val getUserUseCase: GetUserUseCase,
    private val getOrdersPageUseCase: GetOrdersPageUseCase,
    private val orderSubject: OrderSubject,
    private val getDepartments: GetDepartmentsUseCase,
    private val settingsUseCase: GetSettingsUseCase,
    private val visibilityNotificationIndicator: VisibilityNotificationIndicator
) : BasePresenter<ProfileView>() {

    /**
     * Handle of the running poll; null whenever no poll is running, as startPolling and
     * stopPolling keep it.
     */
    private var pollDisposable: Disposable? = null
    /**
     * 15 seconds, which is 15000 ms between poll ticks.
     */
    private val pollIntervalMs = TimeUnit.SECONDS.toMillis(15)
    /**
     * Null until the first page arrives, so earlier events leave it untouched and render the empty
     * state.
     */
    private var ordersById: MutableMap<Int, Order>? = null
    /**
     * Starts true and is flipped to false by the first onNext; nothing sets it back, so only one
     * event is skipped.
     */
    private var skipNextOrderEvent = true

    /**
     * The orders subscription and the department count are set up once per presenter, while
     * attachView refreshes the unread flag on every attach.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        subscribeOrders()
        loadDepartments()
    }

    override fun attachView(view: ProfileView?) {
        super.attachView(view)
        loadUnreadMessages()
    }

    fun loadData() {
        // With no cached user the view gets nulls, and no poll or request is started.
        if (appCache.user == null) {
            viewState.showUser(null)
            viewState.showOrders(null)
            return
        }
        // The interval's first tick fires at once because its initial delay is 0.
        startPolling()
        reloadOrders()
        loadUser()
    }

    private fun isOrderVisible(order: Order): Boolean {
        // An order that is not "delivery" and has status code 30 is hidden. Any other order is
        // shown unless it is deleted or archived. Example: a non-delivery order with code 30 is
        // hidden; a delivery order with code 30 that is not deleted or archived is shown.
        return if (order.deliveryType == "delivery" || order.status?.code != 30) {
            !order.isDeleted && !order.isArchived
        } else {
            false
        }
    }

    private fun loadUser() {
        getUserUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(result: UserInfo) {
                viewState.showUser(result)
                // Settings are requested only after the user arrives, because showSettings needs
                // both.
                loadSettings(result)
            }

            override fun onError(cause: Throwable) {
                viewState.showError(cause)
            }
        }, null)
    }

    private fun reloadOrders() {
        loadOrders()
    }

    private fun loadSettings(user: UserInfo) {
        settingsUseCase.execute(object : Callback<Settings>() {
            override fun onSuccess(result: Settings) {
                viewState.showSettings(result, user)
            }

            // Failures are ignored, so the view keeps whatever settings it last showed.
            override fun onError(cause: Throwable) {
            }
        }, null)
    }

    private fun loadUnreadMessages() {
        visibilityNotificationIndicator.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                viewState.showUnreadMessages(result)
            }

            override fun onError(cause: Throwable) {
            }
        }, null)
    }

    private fun loadDepartments() {
        getDepartments.execute(object : Callback<List<Department>>() {
            override fun onSuccess(result: List<Department>) {
                // Mapping to ids does not change the size, so this is simply the number of
                // departments.
                viewState.showDepartmentsCount(result.map { it.id }.size)
            }

            override fun onError(cause: Throwable) {
                viewState.showError(cause)
            }
        }, null)
    }

    private fun loadOrders() {
        viewState.setLoading(true)

        getOrdersPageUseCase.execute(object : Callback<OrdersResponse>() {
            override fun onSuccess(result: OrdersResponse) {
                // Replaces the whole map. toMap keeps the last order when an id appears twice.
                ordersById = result.orders
                    .filter { isOrderVisible(it) }
                    .map { it.id to it }
                    .toMap()
                    .toMutableMap()

                renderOrders(ordersById)
            }

            // On failure ordersById keeps its previous contents.
            override fun onError(cause: Throwable) {
                viewState.showError(cause)
                viewState.setLoading(false)
            }
        }, 0)
    }

    private fun renderOrders(orders: Map<Int, Order>?) {
        // Null and empty are treated alike, so the view never receives an empty list, only null.
        if (orders == null || orders.isEmpty()) {
            viewState.showOrders(null)
            viewState.setLoading(false)
        } else {
            viewState.showOrders(orders.values.toList())
            viewState.setLoading(false)
        }
    }

    fun stopPolling() {
        // Calling it again, or when no poll was started, does nothing.
        if (pollDisposable != null && !pollDisposable!!.isDisposed) {
            pollDisposable!!.dispose()
            pollDisposable = null
        }
    }

    /** Запускаем поллинг заказов (только для авторизованного пользователя). */
    private fun startPolling() {
        // Cancels any earlier poll so repeated loadData calls never run two intervals at once.
        stopPolling()
        // Ticks are moved to the ui scheduler, so loadOrders and the view calls run there.
        pollDisposable = Observable.interval(0L, pollIntervalMs, TimeUnit.MILLISECONDS)
            .subscribeOn(SchedulersProvider.io())
            .observeOn(SchedulersProvider.ui())
            .subscribe { loadOrders() }
    }

    private fun subscribeOrders() {
        orderSubject.subscribe(object : Observer<Order> {
            override fun onSubscribe(d: Disposable) {
                // Registered in compositeDisposable alongside the other subscriptions it holds.
                compositeDisposable.add(d)
            }

            override fun onNext(order: Order) {
                if (skipNextOrderEvent) {
                    skipNextOrderEvent = !skipNextOrderEvent
                    return
                }

                // This applies the same hiding rule as isOrderVisible. It is checked first, so
                // such an order is removed whatever its archived or deleted flags are.
                if (order.deliveryType != "delivery" && order.status?.code == 30) {
                    ordersById?.remove(order.id)
                    renderOrders(ordersById)
                    return
                }

                if (order.isArchived) {
                    ordersById?.remove(order.id)
                } else if (order.isDeleted) {
                    ordersById?.remove(order.id)
                } else {
                    // put also inserts orders that were absent, so new orders appear between
                    // polls.
                    ordersById?.put(order.id, order)
                }

                renderOrders(ordersById)
            }

            // Errors and completion are ignored, and nothing resubscribes.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }
}
