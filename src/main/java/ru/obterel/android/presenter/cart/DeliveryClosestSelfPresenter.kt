/*
 * Shows the closest self-pickup option for the cart and lets the user confirm a pickup department.
 * On first attach it loads the last obtained cart, then the departments of the cached city. It
 * copies each department's address and distance onto the cart's pickup entries, remembers the
 * first entry's department and shows that entry. clearDeliveryType later sends the remembered id
 * as a SELF delivery type. A failed cart load is ignored, and a failed department load closes the
 * view.
 */
package ru.obterel.android.presenter.cart

import location.DistanceUtils
import dg.GetDepartmentsByCityIdUseCase
import fg.GetLastObtainedCartUseCase
import cart.SetDeliveryTypeUseCase
import java.util.Date
import kh.DeliveryClosestSelfView
import model.Cart
import model.CheckMode
import model.Department
import model.Cart.DeliveryInfo
import model.DeliveryType
import callback.Callback
import model.Cart.DeliveryClosestSelf
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.BasePresenter

class DeliveryClosestSelfPresenter @javax.inject.Inject constructor(
    private val cache: AppCache,
    private val getDepartmentsByCityIdUseCase: GetDepartmentsByCityIdUseCase,
    private val setDeliveryTypeUseCase: SetDeliveryTypeUseCase,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase
) : BasePresenter<DeliveryClosestSelfView>() {

    /**
     * Stays 0 until departments load, and stays 0 when the cart has no pickup entries;
     * clearDeliveryType sends whatever value it holds.
     */
    private var selectedDepartmentId: Int = 0

    private fun loadCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                loadDepartments(cart.deliveryClosestSelf, cart.deliveryDate, cart.deliveryInfo?.fullAddress, cart.deliveryInfo)
            }

            override fun onError(e: Throwable) {
            }
        }, null)
    }

    private fun loadDepartments(list: List<DeliveryClosestSelf>, date: Date?, address: String?, deliveryInfo: DeliveryInfo?) {
        getDepartmentsByCityIdUseCase.execute(object : Callback<List<Department>>() {
            override fun onSuccess(departments: List<Department>) {
                assignDepartments(deliveryInfo, list, departments)
                // Only the first entry is selected and shown; an empty list selects 0 and passes
                // null to the view.
                setSelectedDepartmentId(list.firstOrNull()?.departmentId ?: 0)
                viewState.showDeliveryClosestSelf(list.firstOrNull(), date, address, departments)
            }

            override fun onError(e: Throwable) {
                viewState.close()
            }
        }, cache.getCityId())
    }

    // Fills in each item's department address and, if the delivery point is known, its distance (-1 when unknown)
    fun assignDepartments(
        deliveryInfo: DeliveryInfo?,
        deliveryClosestSelf: List<DeliveryClosestSelf>,
        departments: List<Department>
    ) {
        for (item in deliveryClosestSelf) {
            // Each entry's departmentId must appear in departments, because first throws
            // NoSuchElementException otherwise.
            val department = departments.first { it.id == item.departmentId }
            item.address = department.address
            // Without delivery coordinates, the entry's distance is left as it was.
            if (deliveryInfo != null) {
                val distance = DistanceUtils.calculate(deliveryInfo.latitude, deliveryInfo.longitude,
                        department.latitude, department.longitude)
                item.distance = distance?.toDouble() ?: -1.0
            }
        }
    }

    fun setSelectedDepartmentId(id: Int) {
        selectedDepartmentId = id
    }

    fun clearDeliveryType() {
        // The remembered department id goes out together with the cached city id and
        // CheckMode.FORCE.
        val params = SetDeliveryTypeUseCase.Params(cache.getCityId(), DeliveryType.SELF, selectedDepartmentId, null, true, CheckMode.FORCE)
        setDeliveryTypeUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(value: Boolean) {
                viewState.close()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, params)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCart()
    }
}
