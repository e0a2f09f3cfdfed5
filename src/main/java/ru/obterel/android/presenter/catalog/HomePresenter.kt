/*
 * Drives the home screen: banners, the cart summary with its address, unused bonuses, the
 * notification badge and indicator, the location bubble and the order rating. On first attach it
 * starts the banner load. When that succeeds it loads the local user and filters the user's
 * compensations and promocodes against the cart. It also loads settings, subscribes to the cart
 * subject, the order score visibility subject and the repository cart stream, and checks the
 * location bubble. Cart updates reach showCart from both the subject and the repository stream,
 * and only the stream also renders the address. The notification indicator reloads on every
 * attach.
 */
package ru.obterel.android.presenter.catalog

import dg.GetDepartmentByIdUseCase
import eg.GetBannersUseCase
import fg.CartSubject
import hh.Analytics
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kg.VisibilityOrderScoreSubject
import kh.HomeView
import mg.GetVisibilityLocationBubble
import mg.VisibilityNotificationIndicator
import moxy.InjectViewState
import ng.GetLocalUserUseCase
import ng.GetSettingsUseCase
import ng.GetUserUseCase
import model.Banners
import model.Banners.Banner
import model.Cart
import model.Compensation
import model.Department
import model.DeliveryType
import model.OrderScoreState
import model.PersonalPromocode
import model.UserInfo
import callback.Callback
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.BasePresenter
import model.Settings
import wg.CartRepository
import zg.NotificationState

@InjectViewState
class HomePresenter(
    private val appCache: AppCache,
    private val getLocalUserUseCase: GetLocalUserUseCase,
    private val getUserUseCase: GetUserUseCase,
    private val cartRepository: CartRepository,
    private val cartSubject: CartSubject,
    private val getDepartmentByIdUseCase: GetDepartmentByIdUseCase,
    private val getBannersUseCase: GetBannersUseCase,
    private val getVisibilityLocationBubble: GetVisibilityLocationBubble,
    private val getSettingsUseCase: GetSettingsUseCase,
    private val visibilityOrderScoreSubject: VisibilityOrderScoreSubject,
    private val visibilityNotificationIndicator: VisibilityNotificationIndicator,
    private val analyticsUtility: Analytics
) : BasePresenter<HomeView>() {

    // Holds only the order score subscription, so it can be cancelled separately
    val disposables = CompositeDisposable()
    /**
     * Kept for highlightBanner; it is null until the first successful banner load.
     */
    private var banners: List<Banner>? = null
    /**
     * Assigned only in loadHomeData, before refreshPromotions runs, so filterPromotions must not
     * be reached before a user has loaded.
     */
    private lateinit var compensations: List<Compensation>
    private lateinit var personalPromocodes: List<PersonalPromocode>

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadBanners()
        loadSettings()
        cartSubject.subscribe(object : Observer<Cart> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(cart: Cart) {
                viewState.showCart(cart)
            }

            override fun onError(e: Throwable) {
            }
        })
        visibilityOrderScoreSubject.subscribe(object : Observer<Pair<Boolean, OrderScoreState?>> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            // A visible result must carry a state with a non-null orderScore. A hidden result
            // hides the rating and disposes disposables, which ends this subscription.
            override fun onNext(result: Pair<Boolean, OrderScoreState?>) {
                val isVisible = result.first
                val orderScoreState = result.second
                if (isVisible) {
                    viewState.showRatingOrder(orderScoreState!!.orderScore!!)
                } else {
                    viewState.hideRatingOrder()
                    disposables.dispose()
                }
            }

            override fun onError(e: Throwable) {
            }
        })
        observeCart()
        loadLocationBubbleVisibility()
    }

    private fun refreshPromotions() {
        cartRepository.observeCart().subscribe { filterPromotions(it) }.dispose()
    }

    // Shows only the compensations and promocodes not yet applied to the cart
    private fun filterPromotions(cart: Cart) {
        // Removal relies on the equals of Compensation and PersonalPromocode: user compensations
        // [A, B] with cart [B] show only [A].
        val compensations = compensations.filterNot { cart.compensations.contains(it) }
        val personalPromocodes = personalPromocodes.filterNot { cart.personalPromocodes.contains(it) }
        // Reading the flag before setting it makes the third argument true only on the first call
        // while the cached flag is false; every later call passes false.
        val promotionsShown = appCache.getPromotionsShown()
        appCache.setPromotionsShown(true)
        viewState.showBonuses(compensations, personalPromocodes, !promotionsShown)
    }

    private fun showDepartment(id: Int?, title: String) {
        // The third showAddress argument stays empty for pickup. A failed lookup shows the title
        // with empty text and true as the fourth argument.
        getDepartmentByIdUseCase.execute(object : Callback<Department>() {
            override fun onSuccess(department: Department) {
                viewState.showAddress(title, department.address.orEmpty(), "")
            }

            override fun onError(e: Throwable) {
                viewState.showAddress(title, "", "", true)
            }
        }, id)
    }

    private fun loadSettings() {
        getSettingsUseCase.execute(object : Callback<Settings>() {
            override fun onSuccess(settings: Settings) {
                showNotificationState(settings)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, null)
    }

    private fun loadLocationBubbleVisibility() {
        getVisibilityLocationBubble.execute(object : Callback<Boolean>() {

            override fun onSuccess(value: Boolean) {
                if (value) {
                    viewState.showNotificationBubble()
                }
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, null)
    }

    /**
     * Runs on every view attach, unlike onFirstViewAttach, so the indicator refreshes each time
     * the screen returns.
     */
    override fun attachView(view: HomeView?) {
        super.attachView(view)
        loadNotificationIndicator()
    }

    private fun loadNotificationIndicator() {
        visibilityNotificationIndicator.execute(object : Callback<Boolean>() {
            override fun onSuccess(value: Boolean) {
                viewState.showNotificationIndicator(value)
            }

            override fun onError(e: Throwable) {

            }
        }, null)
    }

    private fun loadHomeData(keepLoading: Boolean, fromRemote: Boolean) {
        // fromRemote picks the remote user use case, otherwise the local one; loadBanners passes
        // false for both flags.
        val userUseCase = if (fromRemote) getUserUseCase else getLocalUserUseCase
        userUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(user: UserInfo) {
                personalPromocodes = user.personalPromocodes
                compensations = user.compensations.orEmpty()
                refreshPromotions()
                // If keepLoading is true, the spinner is left for a later step to hide; errors
                // always hide it.
                if (!keepLoading) {
                    viewState.showLoading(false)
                }
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
            }
        }, null)
    }

    private fun showNotificationState(settings: Settings) {
        var state: NotificationState = NotificationState.NoBadge
        // Only isShowExpressBadge decides the state: true gives ExpressBadge, and false keeps
        // NoBadge.
        if (settings.isShowExpressBadge) {
            state = NotificationState.ExpressBadge
        }
        viewState.showNotificationState(state)
    }

    private fun observeCart() {
        compositeDisposable.add(cartRepository.observeCart().subscribe { cart: Cart ->
            renderCart(cart)
        })
    }

    private fun renderCart(cart: Cart) {
        viewState.showCart(cart)
        when (cart.deliveryType) {
            DeliveryType.DELIVERY -> {
                // Integer division drops leftover seconds: 150 seconds gives 2 minutes, and a null
                // time gives 0.
                val minutes = (cart.deliveryTimeSeconds ?: 0) / 60
                // A DELIVERY cart must carry deliveryInfo, or this throws NullPointerException.
                val deliveryInfo = cart.deliveryInfo!!
                viewState.showAddress("Доставка", deliveryInfo.address.orEmpty(), deliveryInfo.deliveryDetails.orEmpty(), false, minutes)
            }
            DeliveryType.SELF -> {
                showDepartment(cart.departmentId, "Самовывоз")
            }
            DeliveryType.SELF_CAR -> {
                showDepartment(cart.departmentId, "До авто")
            }
            else -> {
                viewState.showAddress("", "Выберите адрес", "", true)
            }
        }
    }

    private fun loadBanners() {
        viewState.showLoading(true)
        getBannersUseCase.execute(object : Callback<Banners>() {
            // Loading stays on here, because loadHomeData hides it after the local user loads.
            // Only a non-empty banner list goes to showPages, but banners keeps whatever came
            // back.
            override fun onSuccess(response: Banners) {
                loadHomeData(false, false)
                banners = response.banners
                if (!banners.isNullOrEmpty()) {
                    viewState.showPages(response.banners!!)
                }
            }

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(e)
            }
        }, null)
    }

    /**
     * Reloads the banners, with the user data behind them, and the settings; the cart and
     * visibility subscriptions are not restarted.
     */
    fun refresh() {
        loadBanners()
        loadSettings()
    }

    fun highlightBanner(position: Int) {
        val banners = banners ?: return
        // Sends every banner id in list order, so position indexes into ids; nothing happens
        // before banners have loaded.
        val ids = banners.map { it.id }.toIntArray()
        viewState.openPages(position, ids)
    }

    /**
     * Ends the order score subscription and hides the rating; a disposed CompositeDisposable
     * disposes anything added to it later.
     */
    fun cancelRequests() {
        disposables.dispose()
        viewState.hideRatingOrder()
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        // Writes to analytics and the cache only when the value changes, so enabling while already
        // enabled does nothing.
        if (appCache.getAnalyticsEnabled() != enabled) {
            analyticsUtility.setEnabled(enabled)
            appCache.setAnalyticsEnabled(enabled)
        }
    }
}
