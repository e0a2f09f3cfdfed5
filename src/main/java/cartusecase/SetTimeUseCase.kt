/*
 * Sends the chosen time for the current cart. A refusal is read from the error body and turned
 * into one of two exceptions. The repository is updated only when a cart comes back.
 */
package cartusecase

import com.google.gson.Gson
import errors.StopListException
import errors.TimeSlotException
import io.reactivex.Single
import java.util.Date
import javax.inject.Inject
import model.Cart
import model.CartItem
import request.DeliveryTimeRequest
import ru.obterel.android.data.net.ApiMethods
import wg.CartRepository

/**
 * Sets the order's time (null: as soon as possible). A refused time fails with the times that can
 * be had instead, or with the items that can't be made by then.
 */
class SetTimeUseCase @Inject constructor(
    private val api: ApiMethods,
    private val repository: CartRepository,
    private val gson: Gson
) : usecase.UseCase<Cart, SetTimeUseCase.Params>() {

    data class Params(val date: Date?, val scheduledNow: Boolean?)

    /**
     * Filled by Gson from the error body, so its field names must match the JSON keys.
     */
    private class Refusal(val message: String?, val before: Date?, val after: Date?, val stopList: List<CartItem>?)

    override fun buildUseCase(params: Params?): Single<Cart> =
        api.setCartTime(repository.cartToken(), DeliveryTimeRequest(params?.date, params?.scheduledNow)).map { response ->
            val cart = response.body()?.cart
            /**
             * Success needs both a 2xx status and a cart in the body; any other reply is treated
             * as a refusal.
             */
            if (response.isSuccessful && cart != null) return@map cart
            /**
             * Gson returns null for a null body, so the lines below must cope with a null refusal.
             */
            val refusal = gson.fromJson(response.errorBody()?.string(), Refusal::class.java)
            /**
             * A non-empty stop list takes precedence over time slots: it fails with
             * StopListException, and the repository is not updated.
             */
            if (!refusal?.stopList.isNullOrEmpty()) throw StopListException(refusal!!.stopList!!, refusal.message)
            /**
             * Every other refusal, an unreadable or empty body included, ends up here; the
             * exception thrown inside map fails the Single.
             */
            throw TimeSlotException(refusal?.message, refusal?.message, refusal?.before, refusal?.after)
        }.doOnSuccess(repository::update)
}
