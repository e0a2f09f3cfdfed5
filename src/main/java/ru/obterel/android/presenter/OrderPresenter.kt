/*
 * Runs the order details screen: a timer reloads the order every 15 seconds, showing items, prices
 * and delivery price, then loads the status list, which picks what the map shows. At status code
 * 20 the courier's track is fetched and routed; at code 80 for non-"delivery" orders the cafe
 * location is shown; otherwise the map is hidden. The fields carry state between refreshes: the
 * loaded order, its id, the current status, and the newest courier point with its timestamp for
 * the next track request. selectOrder should precede the first attach, markAttached enables map
 * loads, and members reading order need one successful load first.
 */
package ru.obterel.android.presenter

import analytics.Analytics2
import analytics.AnalyticsEvent
import appsettings.GetSettingsUseCase
import callback.Callback
import dg.GetDepartmentsInfoUseCase
import exceptions.ExcludedItemsException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import ch.PaymentMapper
import mappers.ProductMapper
import model.Department
import model.Cart
import model.ExcludedItem
import model.Order
import model.Order.OrderItem
import model.Order.Status as OrderStatus
import model.Route
import model.Route.RoutePoint
import model.RouteResponse
import model.RouteResponse.DeliveryType
import model.RouteResponse.TimedRoutePoint
import model.Settings
import moxy.InjectViewState
import kg.GetCurrentOrderUseCase
import kg.GetOrderByIdUseCase
import orders.GetStatusesUseCase
import orders.SendSelfCarArrivedUseCase
import fg.RepeatUseCase
import routing.CourierRouteUseCase
import routing.OsmRouteUseCase
import ru.obterel.android.data.cache.AppCache
import rx.SchedulersProvider
import stoplist.StopListNewDialog
import uimodel.NotificationState
import view.OrderView

@InjectViewState
class OrderPresenter(
	private val analyticsUtility: Analytics2,
	private val appCache: AppCache,
	private val getCurrentOrderUseCase: GetCurrentOrderUseCase,
	private val getOrderByIdUseCase: GetOrderByIdUseCase,
	private val getStatusesUseCase: GetStatusesUseCase,
	private val courierRouteUseCase: CourierRouteUseCase,
	private val getDepartmentsInfoUseCase: GetDepartmentsInfoUseCase,
	private val sendSelfCarArrivedUseCase: SendSelfCarArrivedUseCase,
	private val osmRouteUseCase: OsmRouteUseCase,
	private val paymentMapper: PaymentMapper,
	private val productMapper: ProductMapper,
	private val getSettingsUseCase: GetSettingsUseCase,
	private val repeatUseCase: RepeatUseCase
) : BasePresenter<OrderView>() {

	/**
	 * Null means the current order is loaded; once a load returns an id it is kept, so later
	 * refreshes go by id.
	 */
	private var orderId: Int? = null
	private var currentStatus: OrderStatus? = null
	/**
	 * Set only by showOrder; reading it before the first successful load throws.
	 */
	private lateinit var order: Order

	private var timerDisposable: Disposable? = null
	/**
	 * Only markAttached sets this; until then loadCafeInfo and loadCourierRoute return without
	 * loading.
	 */
	private var attached = false

	/**
	 * Passed to the courier route request; set to the newest used track timestamp plus one.
	 */
	private var lastTimestamp: Long = 0L
	private var lastRoutePoint: TimedRoutePoint? = null
	/**
	 * When true, successful loads skip updateDeliveryDate.
	 */
	private var dateChecked = false

	/**
	 * True only until the first successful load, so later refreshes pass false to showLoading.
	 */
	private var showProgress = true
	/**
	 * Filled from ExcludedItemsException in repeatOrder and read by the aggressive retry.
	 */
	private var excludedItems: List<ExcludedItem> = arrayListOf()

	/**
	 * The first non-null date stores a prompt date 30 days later. A later order delivered after
	 * that date, with the prompt still pending, shows the rate-app notification once. Example:
	 * delivery 1 March stores 31 March; an order delivered 2 April triggers it.
	 */
	private fun updateDeliveryDate(deliveryDt: Date?) {
		if (deliveryDt == null) {
			return
		}
		val promptDate = appCache.promptDate

		if (promptDate == null) {
			val calendar = Calendar.getInstance()
			calendar.time = deliveryDt
			calendar.add(Calendar.DATE, 30)
			appCache.promptDate = calendar.time
		} else if (deliveryDt.after(promptDate) && appCache.isPromptPending) {
			viewState.showNotification(NotificationState.RateApp)
			appCache.markPromptShown()
		}
	}

	/**
	 * Passes the order's departmentId as an Int (null when not numeric), shows the cafe matching
	 * order.cafeId as a CAFE point, and ignores errors; with no match the map is left as it was.
	 */
	private fun loadCafeInfo(isCurrentOrder: Boolean) {
		if (!attached) {
			return
		}
		getDepartmentsInfoUseCase.execute(
			object : Callback<List<Department>>() {
				override fun onSuccess(list: List<Department>) {
					var deliveryPoint: RoutePoint? = null

					// The loop does not stop on a match, so with duplicate ids the last matching
					// cafe wins.
					for (cafe in list) {
						if (order.cafeId == cafe.id) {
							deliveryPoint = RoutePoint(cafe.latitude, cafe.longitude)
						}
					}

					deliveryPoint?.also {
						viewState.showDeliveryPoint(DeliveryType.CAFE, it)
						viewState.showMap(true)
					}
				}

				override fun onError(e: Throwable) {}
			},
			order.departmentId?.toIntOrNull()
		)
	}

	private fun loadCourierRoute() {
		if (!attached) {
			return
		}

		if (currentStatus?.code == 20) {
			courierRouteUseCase.execute(object : Callback<RouteResponse>() {
				override fun onSuccess(route: RouteResponse) {
					val deliveryPoints = route.deliveryPoints
					// No delivery points: hides the map and warning and cancels the refresh timer,
					// so refreshes stop until startTimer runs again.
					if (deliveryPoints.isEmpty()) {
						viewState.showMap(false)
						viewState.setArrivalWarningVisible(false)
						if (timerDisposable?.isDisposed == false) {
							timerDisposable?.dispose()
						}
						return
					}

					val pointsCount = route.track.size
					// No new track points: only the arrival warning is rechecked against the
					// previously stored point.
					if (pointsCount == 0) {
						updateArrivalWarning(route.serverTime)
						return
					}

					val newTrackPoint = route.track[pointsCount - 1]
					val currentLineEndPoints: MutableList<RoutePoint> = mutableListOf()
					// the line starts from an earlier point only if it is less than 122 older than the newest one
					do {
						// do/while(false) is a block left by break: the stored point wins;
						// otherwise the batch's second-to-last point may start the line. Example:
						// newest 1000, stored 900 gives 878 < 900, so the line starts at the
						// stored point.
						val lastTrackPoint = lastRoutePoint
						if (lastTrackPoint != null && newTrackPoint.timestamp!! - 122 < lastTrackPoint.timestamp!!) {
							currentLineEndPoints.add(
								RoutePoint(lastTrackPoint.latitude, lastTrackPoint.longitude)
							)
							break
						}

						if (pointsCount > 1
							&& newTrackPoint.timestamp!! - 122 < route.track[pointsCount - 2].timestamp!!) {
							currentLineEndPoints.add(
								RoutePoint(
									route.track[pointsCount - 2].latitude,
									route.track[pointsCount - 2].longitude
								)
							)
						}
					} while (false)

					// The newest point always ends the line, so it holds one or two points.
					currentLineEndPoints.add(
						RoutePoint(
							newTrackPoint.latitude,
							newTrackPoint.longitude
						)
					)

					// Courier's newest position followed by each delivery point in order, used for
					// the full route.
					val allPoints: MutableList<RoutePoint> = ArrayList(deliveryPoints.size + 1)
					allPoints.add(RoutePoint(newTrackPoint.latitude, newTrackPoint.longitude))
					for (deliveryPoint in deliveryPoints) {
						allPoints.add(RoutePoint(deliveryPoint!!.latitude, deliveryPoint.longitude))
					}

					// Stored before updateArrivalWarning so the warning is judged against the
					// newest point.
					lastRoutePoint = newTrackPoint
					lastTimestamp = newTrackPoint.timestamp!! + 1
					updateArrivalWarning(route.serverTime)

					buildRoute(route.routingUrl, route.deliveryType, currentLineEndPoints, allPoints)
				}

				override fun onError(e: Throwable) {
				}
			}, lastTimestamp)
		}
	}

	private fun loadCurrentOrder() {
		getCurrentOrderUseCase.execute(object : Callback<Order>() {
			override fun onSuccess(order: Order) {
				viewState.showLoading(false)

				// Storing the id makes later refreshes use loadOrderById.
				orderId = order.id

				showOrder(order)
				loadStatuses(order)

				showProgress = false
				if (!dateChecked) {
					updateDeliveryDate(order.deliveryDate)
				}
			}

			override fun onError(e: Throwable) {
				viewState.showLoading(false)
			}
		}, null)
	}

	/**
	 * Needs orderId set; refresh calls this only then. A removed order skips statuses and leaves
	 * showProgress unchanged.
	 */
	private fun loadOrderById() {
		getOrderByIdUseCase.execute(
			object : Callback<Order>() {
				override fun onSuccess(order: Order) {
					viewState.showLoading(false)

					if (order.isRemoved) {
						viewState.showOrderRemoved()
					} else {
						showOrder(order)
						loadStatuses(order)

						showProgress = false
						if (!dateChecked) {
							updateDeliveryDate(order.deliveryDate)
						}
					}
				}

				override fun onError(e: Throwable) {
					viewState.showLoading(false)
				}
			},
			GetOrderByIdUseCase.Params(orderId!!, false)
		)
	}

	/**
	 * Statuses up to the order's index are marked passed; index -1 (code not found) marks none.
	 * Example: codes [10, 20, 80] with order code 20 give index 1, so the first two are passed. An
	 * unmatched status shows title "" and code 0.
	 */
	private fun loadStatuses(order: Order) {
		getStatusesUseCase.execute(
			object : Callback<List<OrderStatus>>() {
				override fun onSuccess(statuses: List<OrderStatus>) {
					currentStatus = statuses.firstOrNull { order.status?.code == it.code }


					val index = findStatusIndex(statuses, order)
					viewState.showOrderStatus(currentStatus?.title ?: "", currentStatus?.code ?: 0,
						statuses.mapIndexed { i, status -> status.copy(isPassed = i <= index) })

					if (currentStatus?.code == 20) {
						loadCourierRoute()
					} else if ("delivery" != order.deliveryType && currentStatus?.code == 80) {
						loadCafeInfo(false)
					} else {
						viewState.showMap(false)
					}
				}

				override fun onError(e: Throwable) {
				}
			},
			orderId!!
		)
	}

	/**
	 * One point needs no routing and becomes a Route with a single 0.0 value. Two points are
	 * routed through routingUrl, which must then be non-null, before the full route is built.
	 */
	private fun buildRoute(
		routingUrl: String?,
		deliveryType: DeliveryType,
		currentLineEndPoints: List<RoutePoint>,
		allDeliveryPoints: List<RoutePoint>
	) {
		if (currentLineEndPoints.size == 1) {
			val route = Route(
				currentLineEndPoints,
				listOf(0.0)
			)
			showRoute(routingUrl, deliveryType, route, allDeliveryPoints)
		} else {
			osmRouteUseCase.execute(object : Callback<Route>() {
				override fun onSuccess(route: Route) {
					showRoute(routingUrl, deliveryType, route, allDeliveryPoints)
				}

				override fun onError(e: Throwable) {
				}
			}, OsmRouteUseCase.Params(routingUrl!!, currentLineEndPoints))
		}
	}

	/**
	 * Makes a second routing request over all points and draws both routes; the map is shown only
	 * if this request succeeds. routingUrl must be non-null.
	 */
	private fun showRoute(
		routingUrl: String?,
		deliveryType: DeliveryType,
		route: Route,
		allDeliveryPoints: List<RoutePoint>
	) {
		osmRouteUseCase.execute(object : Callback<Route>() {
			override fun onSuccess(resRoute: Route) {
				viewState.drawRoute(
					route,
					resRoute,
					allDeliveryPoints,
					deliveryType
				)
				viewState.showMap(true)
			}

			override fun onError(e: Throwable) {
			}
		}, OsmRouteUseCase.Params(routingUrl!!, allDeliveryPoints))
	}

	/**
	 * Example: self pickup, statuses [10, 60, 70, 80], order at 70 gives index 2, returned as 1.
	 * Index 0 or -1 is never shifted.
	 */
	private fun findStatusIndex(list: List<OrderStatus>, order: Order): Int {
		var index = list.indexOfFirst { order.status?.code == it.code }
		// self pickup: step back one position when the four statuses include code 60
		if ("self" == order.deliveryType && 0 < index && list.size == 4 && list.any { it.code == 60 }) {
			index -= 1
		}
		return index
	}

	/**
	 * Shows the badge from settings; errors go to the view.
	 */
	private fun loadSettings() {
		getSettingsUseCase.execute(object : Callback<Settings>() {
			override fun onSuccess(settings: Settings) {
				updateDeliveryState(settings)
			}

			override fun onError(e: Throwable) {
				viewState.showError(e)
			}
		}, null)
	}

	/**
	 * Loads by id once one is known, otherwise the current order.
	 */
	private fun refresh() {
		viewState.showLoading(showProgress)
		if (orderId == null) {
			loadCurrentOrder()
		} else {
			loadOrderById()
		}
	}

	private fun loadDeliverySettings(order: Order) {
		// A zero delivery price is passed on as null.
		val price = if (0f == order.deliveryPrice) null else order.deliveryPrice
		getSettingsUseCase.execute(
			OrderSettingsCallback(order, this, price),
			null
		)
	}

	/**
	 * Items with isUnavailable == true are shown as related products and the rest as order items;
	 * null counts as available. Only a copy is filtered, so order.items is unchanged. Cancelled or
	 * archived orders also get the repeat state.
	 */
	private fun showOrder(order: Order) {
		this.order = order

		val removeList: MutableList<OrderItem> = mutableListOf()
		for (orderItem in order.items) {
			if (orderItem.isUnavailable == true) {
				removeList.add(orderItem)
			}
		}

		val items = order.items.toMutableList()
		items.removeAll(removeList.toList())

		loadDeliverySettings(this.order)
		viewState.showOrder(this.order, productMapper.map(items), appCache.isNightTime)
		viewState.showRelatedProducts(productMapper.map(removeList))
		viewState.showPrices(order.discount, order.bonusesGained, order)
		if (order.isCancelled || order.isArchived) {
			viewState.showRepeatOrderState()
		}
	}

	/**
	 * Needs a loaded order.
	 */
	fun getOrderNumber(): String {
		return order.number
	}

	fun markAttached() {
		this.attached = true
	}

	/**
	 * The analytics event is logged for any successful response, including false.
	 */
	fun sendSelfCarArrived() {
		sendSelfCarArrivedUseCase.execute(object : Callback<Boolean>() {
			override fun onSuccess(result: Boolean) {
				analyticsUtility.logEvent(AnalyticsEvent.ORDER_SELF_CAR_ARRIVED)
				if (!result)
					viewState.showError()
				else
					viewState.disableCarArrivedButton()
			}

			override fun onError(e: Throwable) {
				viewState.showError()
			}
		}, Unit)
	}

	/**
	 * With no stored point the warning is left unchanged; otherwise it shows when the point's
	 * timestamp is older than now minus the timeout.
	 */
	private fun updateArrivalWarning(now: Long) {
		lastRoutePoint?.also {
			viewState.setArrivalWarningVisible(it.timestamp!! < now - CourierPositionPresenter.routeTimeoutSeconds)
		}
	}

	private fun updateDeliveryState(settings: Settings) {
		// Express delivery takes precedence over the night badge.
		val state = when {
			settings.isExpressDelivery -> NotificationState.ExpressBadge
			appCache.isNightTime -> NotificationState.NightBadge
			else -> NotificationState.NoBadge
		}
		viewState.showNotification(state)
	}

	/**
	 * A plain call that fails with ExcludedItemsException stores the items and shows the stop
	 * list. A retry with doAggressive true removes items whose productId matches any stored item
	 * from the loaded order, until the next refresh replaces it.
	 */
	fun repeatOrder(repeatAll: Boolean, doAggressive: Boolean = false) {
		if (doAggressive) {
			val keptItems: MutableList<OrderItem> = arrayListOf()
			keptItems.addAll(order.items)

			order.items.forEach { orderItem ->
				excludedItems.forEach { excludedItem ->
					if (orderItem.productId == excludedItem.productId) {
						keptItems.remove(orderItem)
					}
				}
			}
			order.items = keptItems
		}

		repeatUseCase.execute(object : Callback<Cart>() {
			override fun onSuccess(cart: Cart) {
				viewState.openCart()
			}

			override fun onError(e: Throwable) {
				if (e is ExcludedItemsException) {
					excludedItems = e.items
					viewState.showStopList(excludedItems.map { StopListNewDialog.StopItem(it.name.orEmpty(), it.count) })
				} else {
					viewState.showError(e)
				}
			}
		}, RepeatUseCase.RepeatParams(repeatAll, order.id.toString()))
	}

	fun selectOrder(orderId: Int, dateChecked: Boolean) {
		// Int.MIN_VALUE leaves the current id unchanged.
		if (orderId != Int.MIN_VALUE) {
			this.orderId = orderId
		}
		setDateChecked(dateChecked)
	}

	/**
	 * Disposing first keeps one timer; the first tick fires at once and refresh runs on the UI
	 * scheduler.
	 */
	fun startTimer() {
		stopTimer()
		timerDisposable = Observable
			.interval(0, TIMER_INTERVAL_MS, TimeUnit.MILLISECONDS)
			.subscribeOn(SchedulersProvider.io())
			.observeOn(SchedulersProvider.ui())
			.subscribe { refresh() }
	}

	fun stopTimer() {
		if (timerDisposable?.isDisposed == false) {
			timerDisposable?.dispose()
			timerDisposable = null
		}
	}

	/**
	 * Self-car info when present, otherwise payment details; payment and its mapped details must
	 * then be non-null.
	 */
	fun showDeliveryInfo() {
		val selfCar = order.selfCar
		if (selfCar != null)
			viewState.showSelfCarInfo(order.id, selfCar)
		else {
		val data = paymentMapper.map(order.payment!!.details)!!
			viewState.showPaymentInfo(order.id, data)
		}
	}

	/**
	 * Settings load once per first attach, while the timer starts the periodic order refresh.
	 */
	override fun onFirstViewAttach() {
		super.onFirstViewAttach()
		loadSettings()
		startTimer()
	}

	override fun onDestroy() {
		stopTimer()
		super.onDestroy()
	}

	/** Opens the tips service for the order's courier. */
	fun requestTips() {
		order.tipsInfo?.let { viewState.startCloudTips(it) }
	}

	/** A refused notification permission: the dialog explains how to turn pushes on. */
	fun onPushPermissionResult(isGranted: Boolean) {
		if (!isGranted) viewState.showEnablePushDialog()
	}

	fun dismissNotification() {
		viewState.showNotification(NotificationState.NoBadge)
	}

	fun setDateChecked(dateChecked: Boolean) {
		this.dateChecked = dateChecked
	}

	/**
	 * Region price is shown when region delivery settings are absent or enabled, null when
	 * disabled.
	 */
	private inner class OrderSettingsCallback(
		private val order: Order,
		private val presenter: OrderPresenter,
		private val price: Float?
	) : Callback<Settings>() {

		override fun onSuccess(settings: Settings) {
			val regionDelivery = settings.regionDelivery
			val regionPrice = if (regionDelivery == null || regionDelivery.isEnabled) order.regionDeliveryPrice else null
			presenter.viewState.showDeliveryPrice(price, regionPrice, order.deliveryTerms, order.deliveryCondition)
		}

		override fun onError(e: Throwable) {
			presenter.viewState.showError()
		}
	}

	companion object {
		private val TIMER_INTERVAL_MS = TimeUnit.SECONDS.toMillis(15)
	}
}
