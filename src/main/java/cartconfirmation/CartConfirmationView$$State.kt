/*
 * Moxy view state for checkout: every CartConfirmationView call becomes a command tagged with its
 * method name. AddToEndSingleStrategy commands keep only their latest call per tag and are
 * replayed to a reattached view. These cover progress, cart, delivery, payment, bonuses,
 * compensations, email error and the time warning. OneExecutionStateStrategy commands reach the
 * current view once: errors, messages, dialogs, pickers, navigation and payment pages. Each
 * strategy here must match what the interface declares for that method.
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
import base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import paymentmethod.BankCard
import paymentmethod.PaymentMethod

/** Replays the checkout screen's commands to its views. */
class `CartConfirmationView$$State` : BaseViewState<CartConfirmationView>(), CartConfirmationView {
    /**
     * Progress and loading use separate tags, so each keeps its own latest flag.
     */
    override fun showProgress(visible: Boolean) =
        command("showProgress", AddToEndSingleStrategy::class) { it.showProgress(visible) }

    override fun showLoading(visible: Boolean) =
        command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(visible) }

    /**
     * type may be null and is passed to the view unchanged.
     */
    override fun showCartInfo(cart: Cart, type: DeliveryType?) =
        command("showCartInfo", AddToEndSingleStrategy::class) { it.showCartInfo(cart, type) }

    /**
     * Takes an already built title and comment; isPrivateHouse may be null, and isDepartment tells
     * a restaurant from an address.
     */
    override fun showDeliveryAddress(title: String, comment: String?, isPrivateHouse: Boolean?, isDepartment: Boolean) =
        command("showDeliveryAddress", AddToEndSingleStrategy::class) { it.showDeliveryAddress(title, comment, isPrivateHouse, isDepartment) }

    /**
     * addresses may be null; the latest cart and list replace earlier ones together.
     */
    override fun showDeliveryDetails(cart: Cart, addresses: List<Address>?) =
        command("showDeliveryDetails", AddToEndSingleStrategy::class) { it.showDeliveryDetails(cart, addresses) }

    /**
     * Replaying this together with showPaymentMethod restores the chosen delivery and payment
     * after recreation.
     */
    override fun showDeliveryTypes(showPayment: Boolean, type: DeliveryType?, payment: PaymentMethod) =
        command("showDeliveryTypes", AddToEndSingleStrategy::class) { it.showDeliveryTypes(showPayment, type, payment) }

    override fun showPaymentMethod(payment: PaymentMethod, pickup: Boolean, cart: Cart, cards: List<UserInfo.Card>) =
        command("showPaymentMethod", AddToEndSingleStrategy::class) { it.showPaymentMethod(payment, pickup, cart, cards) }

    /**
     * settings may be null, and visibility is passed separately from it.
     */
    override fun showBonusSettings(settings: BonusSettings?, visible: Boolean) =
        command("showBonusSettings", AddToEndSingleStrategy::class) { it.showBonusSettings(settings, visible) }

    override fun showBonuses(bonuses: String, visible: Boolean) =
        command("showBonuses", AddToEndSingleStrategy::class) { it.showBonuses(bonuses, visible) }

    /**
     * Availability and the compensation list use separate tags, so one can change without
     * replacing the other.
     */
    override fun setCompensationsAvailable(available: Boolean) =
        command("setCompensationsAvailable", AddToEndSingleStrategy::class) { it.setCompensationsAvailable(available) }

    override fun showCompensations(compensations: List<Compensation>) =
        command("showCompensations", AddToEndSingleStrategy::class) { it.showCompensations(compensations) }

    /**
     * Kept as state, so a shown email error survives recreation until it is sent again with false.
     */
    override fun setEmailErrorVisible(visible: Boolean) =
        command("setEmailErrorVisible", AddToEndSingleStrategy::class) { it.setEmailErrorVisible(visible) }

    override fun showDeliveryTimeWarning() =
        command("showDeliveryTimeWarning", AddToEndSingleStrategy::class) { it.showDeliveryTimeWarning() }

    /**
     * From here down every command is one-shot and is dropped after the current view handles it.
     */
    override fun showEmptyCart() =
        command("showEmptyCart", OneExecutionStateStrategy::class) { it.showEmptyCart() }

    /**
     * showError takes the Throwable, showErrorMessage a string resource id, and showMessage text
     * that may be null.
     */
    override fun showError(e: Throwable) =
        command("showError", OneExecutionStateStrategy::class) { it.showError(e) }

    override fun showErrorMessage(resId: Int) =
        command("showErrorMessage", OneExecutionStateStrategy::class) { it.showErrorMessage(resId) }

    override fun showMessage(message: String?) =
        command("showMessage", OneExecutionStateStrategy::class) { it.showMessage(message) }

    override fun showDeliveryNotFilled() =
        command("showDeliveryNotFilled", OneExecutionStateStrategy::class) { it.showDeliveryNotFilled() }

    override fun showPaymentNotSelected() =
        command("showPaymentNotSelected", OneExecutionStateStrategy::class) { it.showPaymentNotSelected() }

    /**
     * The items the cart lacks go to the view once, for the current screen only.
     */
    override fun showInsufficientItems(items: List<CartItem>) =
        command("showInsufficientItems", OneExecutionStateStrategy::class) { it.showInsufficientItems(items) }

    /**
     * Stop-list items come with two dates passed through as they are; either may be null.
     */
    override fun showStopListItems(items: List<CartItem>, date: Date?, initialDate: Date?) =
        command("showStopListItems", OneExecutionStateStrategy::class) { it.showStopListItems(items, date, initialDate) }

    override fun showOutOfStockError() =
        command("showOutOfStockError", OneExecutionStateStrategy::class) { it.showOutOfStockError() }

    override fun showIngredientChangedError() =
        command("showIngredientChangedError", OneExecutionStateStrategy::class) { it.showIngredientChangedError() }

    /**
     * Carries everything the dialog needs to offer a change: message, delivery type, date,
     * reselected id and bank card, any of which may be null.
     */
    override fun showTimeChangedDialog(message: String?, type: DeliveryType?, date: Date?, reselectedId: String?, card: BankCard?) =
        command("showTimeChangedDialog", OneExecutionStateStrategy::class) { it.showTimeChangedDialog(message, type, date, reselectedId, card) }

    override fun showTimeChangedMessage() =
        command("showTimeChangedMessage", OneExecutionStateStrategy::class) { it.showTimeChangedMessage() }

    override fun onDeliveryTimeChanged() =
        command("onDeliveryTimeChanged", OneExecutionStateStrategy::class) { it.onDeliveryTimeChanged() }

    override fun showOrderError(message: String?) =
        command("showOrderError", OneExecutionStateStrategy::class) { it.showOrderError(message) }

    override fun showOrderFailed() =
        command("showOrderFailed", OneExecutionStateStrategy::class) { it.showOrderFailed() }

    /**
     * Card number and BIN code are passed through to the view unchanged.
     */
    override fun showOnlinePaymentConfirmation(cardNumber: String, binCode: String) =
        command("showOnlinePaymentConfirmation", OneExecutionStateStrategy::class) { it.showOnlinePaymentConfirmation(cardNumber, binCode) }

    /**
     * The request string goes to the view once to start loading payment data.
     */
    override fun loadPaymentData(request: String) =
        command("loadPaymentData", OneExecutionStateStrategy::class) { it.loadPaymentData(request) }

    /**
     * max may be null; min is required, and isTomorrow and belongsAnotherCity are passed through.
     */
    override fun showTimePicker(min: Date, max: Date?, isTomorrow: Boolean, belongsAnotherCity: Boolean) =
        command("showTimePicker", OneExecutionStateStrategy::class) { it.showTimePicker(min, max, isTomorrow, belongsAnotherCity) }

    override fun openAddressEditor(address: Address) =
        command("openAddressEditor", OneExecutionStateStrategy::class) { it.openAddressEditor(address) }

    override fun openDepartmentSelection() =
        command("openDepartmentSelection", OneExecutionStateStrategy::class) { it.openDepartmentSelection() }

    /**
     * One-shot, so a recreated screen does not open the payment page again; returnUrl,
     * confirmationToken and bankId may be null.
     */
    override fun openPaymentPage(url: String, returnUrl: String?, confirmationToken: String?, bankId: String?) =
        command("openPaymentPage", OneExecutionStateStrategy::class) { it.openPaymentPage(url, returnUrl, confirmationToken, bankId) }

    override fun openPaymentConfirmation(token: String, url: String) =
        command("openPaymentConfirmation", OneExecutionStateStrategy::class) { it.openPaymentConfirmation(token, url) }

    /**
     * orderId may be null and is passed through as it is.
     */
    override fun navigateToOrderResult(orderId: Int?) =
        command("navigateToOrderResult", OneExecutionStateStrategy::class) { it.navigateToOrderResult(orderId) }
}
