/*
 * Declares the commands the checkout presenter sends to its screen through Moxy's view state.
 * Methods with no annotation of their own take the interface's AddToEndSingleStrategy: the state
 * keeps only the latest call of each and replays it when the screen attaches again, as after
 * rotation. That suits commands that describe what the screen shows now, such as progress, cart,
 * delivery, payment and bonuses. Methods marked OneExecutionStateStrategy are delivered once and
 * then dropped, so errors, dialogs, pickers and navigation don't fire again when the screen is
 * rebuilt.
 */
package cartconfirmation

import bonus.BonusSettings
import java.util.Date
import model.Address
import model.Cart
import model.CartItem
import model.Compensation
import model.DeliveryType
import model.UserInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import paymentmethod.BankCard
import paymentmethod.PaymentMethod

/** The checkout screen: the cart's delivery, time, payment, bonuses and the order's sending. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface CartConfirmationView : MvpView {
    /**
     * The last call is what gets replayed, so each true must be followed by a false on every path,
     * success or error, or the indicator comes back after a rebuild.
     */
    fun showProgress(visible: Boolean)
    fun showLoading(visible: Boolean)
    /**
     * Replayed like the other state commands, so a later call fully replaces what an earlier one
     * showed.
     */
    fun showCartInfo(cart: Cart, type: DeliveryType?)
    fun showDeliveryAddress(title: String, comment: String?, isPrivateHouse: Boolean?, isDepartment: Boolean)
    fun showDeliveryDetails(cart: Cart, addresses: List<Address>?)
    fun showDeliveryTypes(showPayment: Boolean, type: DeliveryType?, payment: PaymentMethod)
    fun showPaymentMethod(payment: PaymentMethod, pickup: Boolean, cart: Cart, cards: List<UserInfo.Card>)
    fun showBonusSettings(settings: BonusSettings?, visible: Boolean)
    fun showBonuses(bonuses: String, visible: Boolean)
    fun setCompensationsAvailable(available: Boolean)
    fun showCompensations(compensations: List<Compensation>)
    fun setEmailErrorVisible(visible: Boolean)
    fun showDeliveryTimeWarning()

    /**
     * From here on every command is one-shot: one sent while no screen is attached waits in the
     * queue, runs on the next attach, and is then gone.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEmptyCart()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(e: Throwable)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showErrorMessage(resId: Int)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(message: String?)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDeliveryNotFilled()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPaymentNotSelected()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showInsufficientItems(items: List<CartItem>)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showStopListItems(items: List<CartItem>, date: Date?, initialDate: Date?)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showOutOfStockError()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showIngredientChangedError()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTimeChangedDialog(message: String?, type: DeliveryType?, date: Date?, reselectedId: String?, card: BankCard?)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTimeChangedMessage()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onDeliveryTimeChanged()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showOrderError(message: String?)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showOrderFailed()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showOnlinePaymentConfirmation(cardNumber: String, binCode: String)
    /** Opens Google Pay's sheet with the payment request; its result comes back under code 42. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun loadPaymentData(request: String)
    /**
     * Only max may be null; min is always given.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTimePicker(min: Date, max: Date?, isTomorrow: Boolean, belongsAnotherCity: Boolean)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openAddressEditor(address: Address)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openDepartmentSelection()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openPaymentPage(url: String, returnUrl: String?, confirmationToken: String?, bankId: String?)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openPaymentConfirmation(token: String, url: String)
    /**
     * The order id may be null.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun navigateToOrderResult(orderId: Int?)
}
