/*
 * Chains two loads on the first attach: first the last cart, then its city's departments. It
 * builds the offered pickup point from the cart's first closest entry, and any load failure closes
 * the dialog. Confirming sets pickup at that department, reads the repository's last cart for
 * excluded items, and closes in every outcome.
 */
package ru.obterel.android.feature.cart.confirmation.dialog.closestself

import callback.Callback
import cart.SetDeliveryTypeUseCase
import delivery.DeliveryClosestSelfView
import dg.GetDepartmentsByCityIdUseCase
import fg.GetLastObtainedCartUseCase
import javax.inject.Inject
import model.Cart
import model.CheckMode
import model.DeliveryType
import model.Department
import moxy.InjectViewState
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.BasePresenter
import selfdelivery.SelfDeliveryPoint
import stoplist.StopListNewDialog
import wg.CartRepository

/**
 * Offers the restaurant closest to the delivery address; confirming turns the order into pickup
 * there, and tells which of the cart's items that restaurant can't make.
 */
@InjectViewState
class DeliveryClosestSelfPresenter @Inject constructor(
    private val cache: AppCache,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val getDepartmentsUseCase: GetDepartmentsByCityIdUseCase,
    private val setDeliveryTypeUseCase: SetDeliveryTypeUseCase,
    private val repository: CartRepository
) : BasePresenter<DeliveryClosestSelfView>() {

    private var point: SelfDeliveryPoint? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) = showPoint(cart)

            override fun onError(e: Throwable) = viewState.close()
        })
    }

    private fun showPoint(cart: Cart) {
        getDepartmentsUseCase.execute(object : Callback<List<Department>>() {
            override fun onSuccess(departments: List<Department>) {
                // The department list's address is preferred; the entry's own address is used when
                // no department has its id. No closest entries leaves point null.
                point = cart.deliveryClosestSelf.firstOrNull()?.let { closest ->
                    SelfDeliveryPoint(closest.departmentId, departments.firstOrNull { it.id == closest.departmentId }?.address ?: closest.address, closest.date)
                }
                viewState.showSelfDelivery(point, cart.deliveryDate, cart.deliveryInfo?.fullAddress, departments, displayTimeZone = null)
            }

            override fun onError(e: Throwable) = viewState.close()
        }, cart.cityId ?: cache.getCityId())
    }

    fun onConfirmAddress() {
        // With no point, the dialog just closes.
        val departmentId = point?.departmentId ?: return viewState.close()
        val params = SetDeliveryTypeUseCase.Params(cache.getCityId(), DeliveryType.SELF, departmentId, null, true, CheckMode.FORCE)
        setDeliveryTypeUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(accepted: Boolean) {
                val cart = repository.lastCart
                // Reads the repository's last cart rather than the one loaded at attach; a null
                // cart yields no stop items.
                val stopItems = cart?.excludedItems.orEmpty().map { StopListNewDialog.StopItem(it.name.orEmpty(), it.count) }
                // The flag is true when the stop count equals the cart's line count: 3 lines with
                // 3 excluded gives true, while 3 lines with 1 excluded gives false.
                if (stopItems.isNotEmpty()) viewState.showStopList(stopItems, cart?.items.orEmpty().size == stopItems.size)
                // Closes after any success, whatever accepted holds and whether or not stop items
                // were shown.
                viewState.close()
            }

            override fun onError(e: Throwable) = viewState.close()
        }, params)
    }
}
