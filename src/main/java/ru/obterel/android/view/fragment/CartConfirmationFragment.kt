/*
 * Shows the order confirmation screen as a Moxy view. The presenter pushes cart totals, address,
 * time, payment, bonus and compensation state into the view-binding widgets through the
 * CartConfirmationView callbacks. Taps go back to the presenter or open child dialogs. Dialog
 * results arrive through fragment result listeners keyed by fixed request strings, and
 * PaymentActivity and Google Pay results arrive in onActivityResult; both are passed to the
 * presenter. The open stop-list dialog is held through a weak reference so that later presenter
 * calls can toggle its loading state or dismiss it.
 */
package ru.obterel.android.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.View
import android.widget.Toast

import ag.ChooseCardInjector
import javax.inject.Inject
import javax.inject.Provider

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import dev.chrisbanes.insetter.applyInsetter

import gh.JsonMapper
import utils.PriceFormatter
import ru.obterel.android.data.cache.AppCache

import ih.SnackbarHelper
import extensions.hide
import extensions.show
import extensions.toPx

import ii.InvoiceDialog

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import cartconfirmation.CartConfirmationView
import cartconfirmation.AddressDraft

import kotlin.math.roundToInt

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import ru.obterel.android.AppScreens

import model.Cart
import model.Compensation
import model.Address
import model.DeliveryType
import model.CartItem
import model.PaymentOption.PaymentType
import model.UserInfo

import ru.goulash.sytyikorol.R
import ru.obterel.android.MainActivity
import ru.obterel.android.presenter.CartConfirmationPresenter
import ru.obterel.android.view.activity.PaymentActivity
import ru.obterel.android.view.dialog.SbpPaymentDialog
import ru.obterel.android.view.dialog.AddressesConfirmationDialog
import ru.obterel.android.view.dialog.CompensationDialog
import ru.obterel.android.view.dialog.DeliveryClosestSelfDialog
import ru.obterel.android.view.dialog.StopListDialog
import ru.obterel.android.feature.cart.confirmation.dialog.payment.CartPaymentFragment

import navigation.Router

import base.BaseFragment
import base.viewBinding

import bonus.BonusSettings

import ve.PaymentSource

import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants

import ru.obterel.android.databinding.FragmentCartConfirmationBinding

import zg.PaymentCard
import paymentmethod.BankCard
import paymentmethod.PaymentMethod
import items.StopListItem
import items.StopListItemType

import app.datetimepicker.DateTimePickerDialog

class CartConfirmationFragment : BaseFragment(), CartConfirmationView {

    /**
     * Set by Moxy from createPresenter during super.onCreate, so it can be used only after
     * onCreate has run.
     */
    @InjectPresenter
    lateinit var presenter: CartConfirmationPresenter

    /**
     * Filled by the injector in onCreate; createPresenter calls get on it whenever Moxy needs a
     * new presenter instance.
     */
    @Inject
    lateinit var presenterProvider: Provider<CartConfirmationPresenter>

    @Inject
    lateinit var appCache: AppCache

    private val binding by viewBinding(FragmentCartConfirmationBinding::bind)
    /**
     * Both routers are injected with the same type: appRouter is used for newRootScreen calls that
     * replace the whole stack, and router only for exit from the toolbar.
     */
    @Inject
    lateinit var appRouter: Router
    @Inject
    lateinit var router: Router

    /**
     * The formatters are shared by every instance of the fragment. Locale.getDefault() is read
     * once, when the companion is initialized, so a later locale change does not reach them; the
     * lint suppressions silence the warning about that.
     */
    companion object {
        @SuppressLint("ConstantLocale")
        private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

        @SuppressLint("ConstantLocale")
        private val dateFormat = SimpleDateFormat("EE dd MMMM", Locale.getDefault())

        @SuppressLint("ConstantLocale")
        private val shortDateFormat = SimpleDateFormat("dd.MM", Locale.getDefault())
    }

    override val layoutId: Int = R.layout.fragment_cart_confirmation

    /** Moxy takes the presenter from here, built from the injected dependencies. */
    @ProvidePresenter
    fun createPresenter(): CartConfirmationPresenter = presenterProvider.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, where Moxy asks createPresenter for the presenter.
        getComponent(ChooseCardInjector::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setOnClickListener(::onCloseClick)
        // Tab position 0 cancels bonus payment and position 1 applies it; a null tab or any other
        // position does nothing. Reselecting the current tab makes no call, so the presenter is
        // not asked twice for the same choice.
        binding.bonusTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0) {
                    presenter.cancelBonusPayment()
                }
                if (tab?.position == 1) {
                    presenter.applyBonusPayment()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
        // The time, payment and address rows each route title and subtitle to handlers that do the
        // same thing, so a tap anywhere on a row has one effect.
        binding.timeSelectionTitle.setOnClickListener(::onTimeTitleClick)
        binding.timeSelectionSubtitle.setOnClickListener(::onTimeClick)
        binding.paymentSelectionTitle.setOnClickListener(::onPaymentClick)
        binding.paymentSelectionSubtitle.setOnClickListener(::onPaymentSubtitleClick)
        binding.addressSelectionTitle.setOnClickListener(::onAddressClick)
        binding.addressSelectionSubtitle.setOnClickListener(::onAddressSubtitleClick)
        binding.submitButton.setOnClickListener(::onConfirmClick)

        // Reverses showBonusBubble: once the content layout reports the bubble hidden, the bubble
        // is hidden and the info icon takes clicks again.
        binding.contentLayout.setOnBonusBubbleHidden {
            if (binding.bonusBubble.visibility == View.VISIBLE) {
                binding.bonusBubble.hide()
                binding.infoBonus.isClickable = true
            }
        }

        // Bound to viewLifecycleOwner, so the listener is removed when the view is destroyed and
        // re-registered on the next onViewCreated.
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.CHOOSE_PAYMENT_TYPE_DIALOG", viewLifecycleOwner
        ) { requestKey, bundle ->
            onPaymentTypeResult(requestKey, bundle)
        }
        bindCompensationButton()
        // A chosen card goes straight to createOrder, without a second confirmation step.
        childFragmentManager.setFragmentResultListener("ru.goulash.sytyikorol.CHOOSE_CARD_DIALOG", viewLifecycleOwner) { requestKey, bundle ->
            onCardResult(requestKey, bundle)
        }
    }

    /**
     * Builds a PaymentMethod from the type sent by the dialog. If the bundle value is missing or
     * of another type, the safe cast gives null and selectPayment receives null. A BankCard is
     * attached only when the cached payment source is SAVED_CARD; it carries the cached card id
     * and empty strings for the other two fields. In every other case the card is null.
     */
    private fun onPaymentTypeResult(requestKey: String, bundle: Bundle) {
        println("setFragmentResultListener ChooseCardFragment")
        val paymentType = bundle.getSerializable("ru.goulash.sytyikorol.PAYMENT_TYPE") as? payments.PaymentType
        presenter.selectPayment(paymentType?.let { PaymentMethod(it.type, it.title, null, it.id, true, true, BankCard(appCache.getCardId(), "", "").takeIf { appCache.getPaymentSource() == PaymentSource.SAVED_CARD }, appCache.getPaymentSource()) })
    }
    private fun onCardResult(requestKey: String, bundle: Bundle) {

        (bundle.getSerializable("ru.goulash.sytyikorol.CHOOSE_CARD") as? PaymentCard)?.let {
            presenter.createOrder(bankCard = BankCard(it.id, it.name, it.type, it.cryptogram))
        }
    }
    fun onDataCleared() {
    }

    override fun showTimeChangedMessage() {
        SnackbarHelper.show(this, getString(R.string.date_picker_success_change), Snackbar.LENGTH_LONG, R.drawable.rectangle_yellow_16)
    }

    /**
     * Pads the submit bar by the navigation bar height at the bottom and the toolbar by the status
     * bar height at the top, so neither is drawn under the system bars.
     */
    override fun applyInsets() {
        super.applyInsets()
        binding.submitLayout.applyInsetter {
            type(navigationBars = true) {
                padding(bottom = true)
            }
        }
        binding.toolbar.applyInsetter {
            type(statusBars = true) {
                padding(top = true)
            }
        }
    }

    /**
     * When some view holds focus, for example the email field, focus is cleared first. Rendering
     * is then posted to the main looper, so it runs on a later main-thread pass after the focus
     * change has been handled. With no focused view it renders at once.
     */
    override fun showCartInfo(cart: Cart, type: DeliveryType?) {
        val focusedView = requireActivity().currentFocus
        if (focusedView != null) {
            focusedView.clearFocus()
            Handler(Looper.getMainLooper()).post {
                renderCart(cart, type)
            }
        } else {
            renderCart(cart, type)
        }
    }

    /**
     * The subtitle is hidden unless isPrivateHouse is true or titleValue has text; the
     * private-house case shows a fixed string in place of titleValue. Example: isPrivateHouse null
     * with titleValue "" hides it. changeIcon false leaves the current icon as it is.
     */
    override fun showDeliveryAddress(title: String, titleValue: String?, isPrivateHouse: Boolean?, changeIcon: Boolean) {
        binding.addressSelectionTitle.text = title
        if (isPrivateHouse != true && (titleValue == null || titleValue.isEmpty())) {
            binding.addressSelectionSubtitle.hide()
        } else {
            binding.addressSelectionSubtitle.show()
            binding.addressSelectionSubtitle.text =
                if (isPrivateHouse == true) getString(R.string.edit_addresses_private_house) else titleValue
            // The grey is set again here because showDeliveryTimeWarning paints this same view
            // red.
            binding.addressSelectionSubtitle.setTextColor(ContextCompat.getColor(this.binding.root.context, R.color.mono_400))
        }
        if (changeIcon)
            binding.addressSelectionTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pin_m, 0, 0, 0)
    }

    /**
     * The info icon and the bubble appear only when settings are present, percent is above zero
     * and isLoading is true; otherwise both are hidden. The bubble text gets the percent with a
     * "%" sign appended, so 5 becomes "5%".
     */
    override fun showBonusSettings(bonusSettings: BonusSettings?, isLoading: Boolean) {
        with(binding) {
            if (bonusSettings != null && bonusSettings.percent > 0 && isLoading) {
                infoBonus.show()
                bonusBubbleText.text = getString(
                    R.string.cart_confirmation_bubble_bonus_text,
                    bonusSettings.percent
                        .toString() + "%"
                )

                // The click listener is set again on each call; showBonusBubble only acts when the
                // bubble is not already visible.
                infoBonus.setOnClickListener { view ->
                    showBonusBubble(this, view)
                }

                // A bubble that has not been laid out has no valid right edge yet, so the width
                // check waits for a one-shot layout listener. A laid-out bubble is checked at
                // once.
                if (!ViewCompat.isLaidOut(bonusBubble) || bonusBubble.isLayoutRequested) {
                    bonusBubble.addOnLayoutChangeListener(
                        BonusBubbleLayoutListener(this, this@CartConfirmationFragment)
                    )
                } else {
                    // Shrinks the text's maxWidth by how far the bubble overflows the screen, plus
                    // default_margin rounded and passed through toPx. Example: screen 1080, bubble
                    // right 1140, maxWidth 600 and a margin result of 48 give 600 - 60 - 48 = 492.
                    if (bonusBubble.right > Resources.getSystem().displayMetrics.widthPixels) {
                        bonusBubbleText.maxWidth = bonusBubbleText.maxWidth -
                                (bonusBubble.right - Resources.getSystem().displayMetrics.widthPixels) -
                                resources.getDimension(R.dimen.default_margin).roundToInt().toPx()
                    }
                }
            } else {
                infoBonus.hide()
                bonusBubble.hide()
            }
        }
    }

    override fun openDepartmentSelection() {
        val dialog = DeliveryClosestSelfDialog.newInstance()
        // The dialog is not cancelable, so it can only be closed through its own controls.
        dialog.isCancelable = false
        dialog.show(childFragmentManager, "ru.goulash.sytyikorol.DeliveryClosestSelfDialog")
    }

    /**
     * The shimmer placeholder and the scroll view swap places: exactly one of them is shown after
     * each call.
     */
    override fun showLoading(visible: Boolean) {
        if (visible) {
            binding.layoutShimmer.layoutShimmer.startShimmer()
            binding.layoutShimmer.layoutShimmer.show()
            binding.scrollView.hide()
        } else {
            binding.layoutShimmer.layoutShimmer.stopShimmer()
            binding.layoutShimmer.layoutShimmer.hide()
            binding.scrollView.show()
        }
    }

    /**
     * The button label and the total row both use calcTotalAmountClean, so they always show the
     * same amount.
     */
    private fun renderCart(cart: Cart, type: DeliveryType?) {

        binding.submitButton.text = getString(
            R.string.cart_send_button_with_price,
            PriceFormatter.formatPrice(cart.calcTotalAmountClean())
        )

        binding.totalPrice.visibility = View.VISIBLE
        binding.totalPrice.text = PriceFormatter.formatPrice(cart.calcTotalAmountClean())

        // Earned bonuses and their title are shown only for a positive count.
        if (cart.bonusesGained > 0) {
            binding.bonusesGained.text = getString(R.string.cart_bonuses_gained, PriceFormatter.formatBonus(cart.bonusesGained))
            binding.bonusesGained.show()
            binding.bonusesGainedTitle.show()
        } else {
            binding.bonusesGained.hide()
            binding.bonusesGainedTitle.hide()
        }

        // The discount row appears only when the full total exceeds the clean total. The value
        // shown is discount plus promoDiscount plus the first compensation amount, not the
        // difference between the two totals.
        if (cart.calcTotalAmount() > cart.calcTotalAmountClean()) {
            binding.discountSize.show()
            binding.discountSizeTitle.show()
            binding.discountSize.text = PriceFormatter.formatPrice(cart.discount + cart.promoDiscount + getCompensationAmount(cart))
        } else {
            binding.discountSize.hide()
            binding.discountSizeTitle.hide()
        }

        if (cart.deliveryPrice != null) {
            binding.summaryHint.visibility = View.GONE
        } else {
            binding.summaryHint.visibility = View.GONE
        }

        // A null delivery price counts as 0. It is set to 0 when freeDeliveryFrom is positive and
        // itemsAmount reaches it. Example: a threshold of 1000 with items of 1200 gives 0, and the
        // row is hidden. A threshold of null or 0 never waives delivery.
        var deliveryPrice = if (cart.deliveryPrice == null) 0.0 else cart.deliveryPrice!!
        if (cart.freeDeliveryFrom != null && cart.freeDeliveryFrom!! > 0 && cart.itemsAmount >= cart.freeDeliveryFrom!!) {
            deliveryPrice = 0.0
        }

        if (deliveryPrice > 0) {
            binding.deliverySizeTitle.show()
            binding.deliverySize.show()
            binding.deliverySize.text = PriceFormatter.formatDelivery(deliveryPrice)
        } else {
            binding.deliverySizeTitle.hide()
            binding.deliverySize.hide()
        }
    }

    /**
     * Only the first compensation counts; an empty list gives 0.
     */
    private fun getCompensationAmount(cart: Cart): Float {
        return if (cart.compensations.isEmpty()) 0f else cart.compensations[0].amount
    }

    /**
     * The compensation button and its divider are shown or hidden together.
     */
    override fun setCompensationsAvailable(visible: Boolean) {

        if (visible) {
            binding.cartPayByCompensation.show()
            binding.dividerCompensation.show()
        } else {
            binding.cartPayByCompensation.hide()
            binding.dividerCompensation.hide()
        }

    }

    private fun bindCompensationButton() {
        binding.cartPayByCompensation.setOnClickListener(::onCompensationButtonClick)
    }

    private fun onCompensationButtonClick(v: View) {
        // Cancelable, and shown with an empty tag.
        val dialog = CompensationDialog()
        dialog.isCancelable = true
        dialog.show(childFragmentManager, "")
    }

    private fun showInvoiceDialog(id: String) {
        val invoiceDialog = InvoiceDialog()
        invoiceDialog.show(requireActivity(), id)
    }

    override fun showOrderFailed() {
        showError(R.string.error_order_creation)
    }

    /**
     * runOnUiThread runs the update directly when already on the main thread and posts it
     * otherwise, so the presenter may call this from any thread.
     */
    override fun showCompensations(compensations: List<Compensation>) {
        requireActivity().runOnUiThread {
            showCompensationLabel(compensations, this)
        }
    }

    /**
     * The error text is set or cleared to match the flag, and the field is scrolled into view
     * either way.
     */
    override fun setEmailErrorVisible(visible: Boolean) {

        binding.emailTil.isErrorEnabled = visible
        binding.emailTil.error = if (visible) getString(R.string.error_empty_email) else null
        scrollToView(binding.emailTil)
    }

    /**
     * The scroll is posted to the scroll view so it runs after pending layout, when view positions
     * are current. toTop aligns the view's top edge; the default scrolls to its bottom edge.
     */
    private fun scrollToView(view: View, toTop: Boolean = false) {
        if (toTop) {
            binding.scrollView.post(Runnable { scrollToViewTop(view) })
        } else {
            binding.scrollView.post(Runnable { scrollToViewBottom(view) })
        }
    }

    private fun scrollToViewTop(view: View) {
        binding.scrollView.scrollTo(0, view.top)
    }

    private fun scrollToViewBottom(view: View) {
        binding.scrollView.scrollTo(0, view.bottom)
    }

    override fun showDeliveryTypes(canSubmit: Boolean, type: DeliveryType?, selectedPayment: PaymentMethod) {
        // The email field is visible only when submitting is allowed and the payment is neither
        // CASH nor UNDEFINED.
        binding.submitButton.isEnabled = canSubmit
        binding.emailTil.visibility = if (canSubmit && selectedPayment.typeCode != PaymentType.CASH.code &&
            selectedPayment.typeCode != PaymentType.UNDEFINED.code
        ) View.VISIBLE else View.GONE
    }

    /**
     * A cached change value of 0 shows the "without change" text. Any other value is formatted
     * through PriceFormatter.formatChange.
     */
    private fun showCashChangeLabel() {
        with(binding) {
            paymentSelectionSubtitle.show()
            paymentSelectionSubtitle.setTextColor(ContextCompat.getColor(binding.root.context, R.color.mono_400))

            val change = appCache.paymentChange
            if (change == 0) {
                paymentSelectionSubtitle.text = getString(R.string.without_change)
            } else {
                paymentSelectionSubtitle.text = getString(
                    R.string.cart_confirmation_payment_change,
                    PriceFormatter.formatChange(change)
                )
            }
        }
    }

    /**
     * Handles two request codes. For PaymentActivity's code, an OK result reports the order as
     * created with a null id; anything else hides progress and shows a payment error. For 42, the
     * code that loadPaymentData passes to AutoResolveHelper, the Google Pay data JSON is
     * normalized by JsonMapper and passed to proceedToOrder. Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PaymentActivity.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.onOrderCreated(null)
            } else {
                showProgress(false)
                showError(R.string.error_order_payment)
            }
        } else if (requestCode == 42) {

            if (resultCode == Activity.RESULT_OK) {
                val paymentData = PaymentData.getFromIntent(data!!)!!.toJson()
                val jsonWithoutType = JsonMapper.normalize(paymentData)
                presenter.proceedToOrder(jsonWithoutType)
            } else {
                showProgress(false)
                showError(R.string.error_order_payment)
            }
        }
    }

    override fun navigateToOrderResult(orderId: Int?) {
        // newRootScreen replaces the whole stack with the navigation screen, carrying the
        // SHOW_ORDER action and the order id.
        appRouter.newRootScreen(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_ORDER, orderId))
    }

    /**
     * Returns by resetting the stack to the main screen, not by popping this screen.
     */
    fun goBack() {
        appRouter.newRootScreen(AppScreens.mainScreen())
    }

    override fun showEmptyCart() = goBack()

    override fun showErrorMessage(resId: Int) = showError(resId)

    /**
     * A null message shows nothing.
     */
    override fun showMessage(message: String?) {
        message?.let { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
    }

    override fun showDeliveryNotFilled() = showError(R.string.cart_confirmation_delivery_not_filled)

    /**
     * Confirming leaves for the main screen. Declining calls proceedToOrder again, so the order
     * flow restarts from the presenter.
     */
    override fun showOutOfStockError() {
        val dialog = StopListDialog()
        dialog.setOnDismissListener {
            stopListDialogRef = null
        }
        dialog.setOnResultListener { confirm: Boolean ->
            if (confirm) {
                goBack()
            } else {
                presenter.proceedToOrder()
            }
        }
        dialog.show(childFragmentManager, "")
    }

    /**
     * Offers the same two choices as showOutOfStockError, with no dismiss listener.
     */
    override fun showIngredientChangedError() {
        val dialog = StopListDialog()
        dialog.setOnResultListener { confirm: Boolean ->
            if (confirm) {
                goBack()
            } else {
                presenter.proceedToOrder()
            }
        }
        dialog.show(childFragmentManager, "")
    }

    /**
     * The order of these steps matters. The subtitle is hidden before the cash label can show it
     * again. resetPaymentSubtitle runs last so that, for UNDEFINED, its prompt overwrites the
     * title set in the first step.
     */
    override fun showPaymentMethod(currentPaymentType: PaymentMethod, pickup: Boolean, cart: Cart, cards: List<UserInfo.Card>) {
        with(binding) {
            paymentSelectionTitle.text = formatPaymentTypeTitle(currentPaymentType, cards)
            paymentSelectionSubtitle.hide()
            setupEmailField(currentPaymentType, pickup)
            showCashChangeInfoIfNeeded(cart, currentPaymentType)
            resetPaymentSubtitle(currentPaymentType)
        }
    }

    /**
     * With an order time set, that time is shown only when it differs from minTime, is at least
     * 60000 ms (one minute) later than it and is not epoch 0; a null minTime counts as 0 here. In
     * every other case minTime is shown. Example: minTime 12:00:00 and orderTime 12:00:30 differ
     * by 30000 ms, so minTime is shown.
     */
    override fun showDeliveryDetails(cart: Cart, addresses: List<Address>?) {
        if (cart.orderTime != null) {
            if (cart.minTime != cart.orderTime) {
                val orderTime = cart.orderTime!!
                if (orderTime.time - (cart.minTime?.time ?: 0L) >= 60000L) {
                    if (cart.orderTime?.time != 0L) {
                        binding.timeSelectionTitle.text = formatOrderDate(cart.orderTime)
                    } else {
                        binding.timeSelectionTitle.text = formatOrderDate(cart.minTime)
                    }
                } else {
                    binding.timeSelectionTitle.text = formatOrderDate(cart.minTime)
                }
            } else {
                binding.timeSelectionTitle.text = formatOrderDate(cart.minTime)
            }
            // DELIVERY shows a green subtitle, and SELF renames the toolbar and hides the
            // subtitle. Other types leave the subtitle as it was.
            if (cart.deliveryType == DeliveryType.DELIVERY) {
                binding.timeSelectionSubtitle.text = getString(R.string.cart_confirmation_delivery_date)
                binding.timeSelectionSubtitle.setTextColor(ContextCompat.getColor(binding.root.context, R.color.green_default))
                binding.timeSelectionSubtitle.show()
            } else if (cart.deliveryType == DeliveryType.SELF) {
                binding.toolbar.setTitleText(getString(R.string.cart_confirmation_self))
                binding.timeSelectionSubtitle.hide()
            }
        } else if (cart.deliveryType == DeliveryType.SELF_CAR && cart.carInfo != null) {
            binding.timeSelectionSubtitle.text = cart.carInfo
            binding.timeSelectionSubtitle.show()
            binding.timeSelectionSubtitle.setTextColor(ContextCompat.getColor(binding.root.context, R.color.mono_400))
            binding.timeSelectionTitle.text = requireActivity().getString(R.string.cart_restaurant_current_time)
        } else {
            binding.timeSelectionSubtitle.hide()
            binding.timeSelectionTitle.text = "-"
        }
    }

    /**
     * Each cart item becomes a STOP row. The dialog is kept weakly so that showProgress can toggle
     * its loading state and onDeliveryTimeChanged can close it. Confirming sends CONFIRM_REMOVE
     * with the order and current times and leaves the dialog open. Declining sends CONFIRM_IGNORE
     * with the current time in both slots, removes the stop-list items and closes the dialog.
     */
    override fun showStopListItems(
        stopList: List<CartItem>,
        orderDateTime: Date?,
        currentDateTime: Date?
    ) {

        val stopListItems = stopList.map {
            StopListItem(it.id, it.name, it.count, StopListItemType.STOP)
        }
        val message = getString(R.string.stop_list_for_hour_dialog_message)
        val cancelLabel = getString(R.string.stop_list_save_time)
        val confirmLabel = getString(R.string.stop_list_change_time)
        val dialog = StopListDialog.newInstance(message, stopListItems, cancelLabel, confirmLabel)
        stopListDialogRef = WeakReference(dialog)
        dialog.setOnDismissListener {
            stopListDialogRef = null
        }
        dialog.setOnResultListener { confirm: Boolean ->
            if (confirm) {
                presenter.onTimeSelected(
                    DateTimePickerDialog.Result(
                        DateTimePickerDialog.Result.Action.CONFIRM_REMOVE, orderDateTime, currentDateTime
                    )
                )
            } else {
                presenter.onTimeSelected(
                    DateTimePickerDialog.Result(
                        DateTimePickerDialog.Result.Action.CONFIRM_IGNORE, currentDateTime, currentDateTime
                    )
                )
                presenter.removeStopListItems(true)
                stopListDialogRef = null
                dialog.dismiss()
            }
        }
        dialog.show(childFragmentManager, "time_change")
    }

    /**
     * Both answers remove the stop-list items. Confirming then returns to the main screen;
     * declining only closes the dialog and stays here. The dialog is shown under the same
     * "time_change" tag as the time stop-list dialog.
     */
    override fun showInsufficientItems(stopList: List<CartItem>) {
        val stopListItems = stopList.map {
            StopListItem(it.id, it.name, it.count, StopListItemType.STOP)
        }
        val message = getString(R.string.stop_list_dialog_message)
        val cancelLabel = getString(R.string.ingredient_agreement_cancel)
        val confirmLabel = getString(R.string.ingredient_agreement_confirm)
        val dialog = StopListDialog.newInstance(message, stopListItems, cancelLabel, confirmLabel)
        stopListDialogRef = WeakReference(dialog)
        dialog.setOnDismissListener {
            stopListDialogRef = null
        }
        dialog.setOnResultListener { confirm: Boolean ->
            if (confirm) {
                presenter.removeStopListItems(true)
                goBack()
            } else {
                presenter.removeStopListItems(true)
                stopListDialogRef = null
                dialog.dismiss()
            }
        }
        dialog.show(childFragmentManager, "time_change")
    }

    /**
     * A weak reference, so this field does not keep a dialog alive. It is cleared by the dismiss
     * listeners and by onDeliveryTimeChanged.
     */
    private var stopListDialogRef: WeakReference<StopListDialog>? = null

    /**
     * Reuses the address subtitle in red; the next showDeliveryAddress that shows the subtitle
     * turns it grey again.
     */
    override fun showDeliveryTimeWarning() {
        binding.addressSelectionSubtitle.show()
        binding.addressSelectionSubtitle.text = getString(R.string.cart_confirmation_time_error)
        binding.addressSelectionSubtitle.setTextColor(ContextCompat.getColor(binding.root.context, R.color.color_red_dark3))
    }

    /**
     * While true, showProgress(false) is ignored, so the overlay and the dialog's loading state
     * stay on; showProgress(true) still applies.
     */
    private var suppressHide: Boolean = false

    override fun showProgress(loading: Boolean) {
        if (!(suppressHide && !loading)) {
            // Reaches the stop-list dialog only if it is still referenced and not yet collected.
            stopListDialogRef?.get()?.setLoading(loading)
            binding.loadingLayout.root.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Closes any open stop-list dialog once the presenter reports that the time has changed.
     */
    override fun onDeliveryTimeChanged() {
        stopListDialogRef?.get()?.dismiss()
        stopListDialogRef = null
    }

    override fun openAddressEditor(address: Address) {
        // The editor receives a draft built from the address, not the address itself.
        val dialog = AddressesConfirmationDialog.create(AddressDraft.from(address))
        dialog.show(childFragmentManager, "AddressesConfirmationDialog")
    }

    /**
     * A non-null invoiceId opens the SBP dialog with the SBP link. Otherwise PaymentActivity opens
     * the URL, receiving the null invoiceId and the redirect URL.
     */
    override fun openPaymentPage(url: String, invoiceId: String?, redirectUrl: String?, sbpLink: String?) {
        if (invoiceId != null) {
            val dialog = SbpPaymentDialog.newInstance(url, invoiceId, sbpLink)
            dialog.show(childFragmentManager, "ru.goulash.sytyikorol_sbp_payment_dialog")
        } else {
            PaymentActivity.open(this, url, invoiceId, redirectUrl)
        }
    }

    override fun showOnlinePaymentConfirmation(key: String, gateway: String) {
        // Opens ChooseCardFragment, cancelable, with the key and gateway from the presenter.
        val dialog = ChooseCardFragment.newInstance(key, gateway)
        dialog.isCancelable = true
        dialog.show(childFragmentManager, "choose_card")
    }

    /**
     * Builds a Google Pay client for the production environment with the light theme and parses
     * the request JSON. AutoResolveHelper resolves the task against the activity with request code
     * 42, the same code that onActivityResult checks.
     */
    override fun loadPaymentData(request: String) {
        val options = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .setTheme(WalletConstants.THEME_LIGHT)
            .build()
        AutoResolveHelper.resolveTask(
            Wallet.getPaymentsClient(requireActivity(), options).loadPaymentData(PaymentDataRequest.fromJson(request)),
            requireActivity(),
            42
        )
    }

    override fun openPaymentConfirmation(bankInvoiceId: String, url: String) {
        // The bank invoice id goes in the fourth argument, the position that openPaymentPage fills
        // with redirectUrl, and invoiceId is null. The invoice dialog is then shown on top.
        PaymentActivity.open(this, url, null, bankInvoiceId)
        showInvoiceDialog(bankInvoiceId)
    }

    override fun showTimePicker(
        min: Date, max: Date?, isTomorrow: Boolean,
        belongsAnotherCity: Boolean
    ) {
        val dialog = DateTimePickerDialog()
        // The picker shows the same zone as this screen: the device's.
        dialog.setArguments(DateTimePickerDialog.newArguments(min, max, isTomorrow, belongsAnotherCity, java.util.TimeZone.getDefault().id))
        // Not cancelable, so the picker closes only through its own actions. It is handed to the
        // presenter after show so that the presenter can receive its result.
        dialog.isCancelable = false
        dialog.show(childFragmentManager, "")
        presenter.attachTimeDialog(dialog)
    }

    override fun showTimeChangedDialog(
        address: String?,
        type: DeliveryType?,
        date: Date?,
        timeSpentString: String?,
        selectedPayment: BankCard?
    ) {
        // The message picks its verb from the delivery type and formats the time without a
        // duration, so it takes the today, tomorrow or short-date form. Only the positive button
        // creates the order, using the given time string and card. The dialog is not cancelable,
        // so one of its buttons must be pressed.
        AlertDialog.Builder(requireContext())
            .setTitle(address)
            .setMessage(
                String.format(
                    "Сможем %s %s",
                    if (type == DeliveryType.DELIVERY) "доставить" else "приготовить",
                    formatDeliveryTime(date, null)
                )
            )
            .setCancelable(false)
            .setPositiveButton("СОГЛАСЕН") { _, _ ->
                presenter.createOrder(timeSpentString, selectedPayment)
            }
            .setNegativeButton("Не согласен", null)
            .create()
            .show()
    }

    /**
     * Shown in red on the payment subtitle; showPaymentMethod hides it again.
     */
    override fun showPaymentNotSelected() {
        with(binding) {
            paymentSelectionSubtitle.show()
            paymentSelectionSubtitle.text = getString(R.string.cart_confirmation_payment_error)
            paymentSelectionSubtitle.setTextColor(ContextCompat.getColor(binding.root.context, R.color.color_red_dark3))
        }
    }

    /**
     * Only the second tab, the one that applies bonuses, gets the bonus amount in its label.
     */
    override fun showBonuses(bonus: String, isLoading: Boolean) {
        if (isLoading) {
            binding.bonusContainer.show()
            binding.bonusTitle.show()

            binding.bonusTabs.getTabAt(1)?.text = requireContext().getString(R.string.cart_payment_bonus_paid, bonus)
        } else {
            binding.bonusContainer.hide()
            binding.bonusTitle.hide()
        }
    }

    override fun showOrderError(message: String?) {
        // Not cancelable, so it closes only through the OK button.
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", null)
            .create()
            .show()
    }


    /**
     * Shows the bubble and blocks further icon clicks until the content layout reports the bubble
     * hidden.
     */
    private fun showBonusBubble(bind: FragmentCartConfirmationBinding, view: View) {
        if (bind.bonusBubble.visibility != View.VISIBLE) {
            bind.bonusBubble.show()
            bind.infoBonus.isClickable = false
        }
    }

    /**
     * A one-shot listener: it removes itself on the first layout pass, so each registration
     * shrinks the bubble text at most once. It uses the same width calculation as the shrink step
     * in showBonusSettings.
     */
    private class BonusBubbleLayoutListener(
        private val bind: FragmentCartConfirmationBinding,
        private val fragment: CartConfirmationFragment
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            v.removeOnLayoutChangeListener(this)
            if (v.right > Resources.getSystem().displayMetrics.widthPixels) {
                bind.bonusBubbleText.maxWidth = bind.bonusBubbleText.maxWidth -
                        (v.right - Resources.getSystem().displayMetrics.widthPixels) -
                        fragment.resources.getDimension(R.dimen.default_margin).roundToInt().toPx()
            }
        }
    }

    /**
     * The change label is shown only for cash on DELIVERY; cash for pickup leaves the subtitle
     * hidden.
     */
    private fun showCashChangeInfoIfNeeded(cart: Cart, selectedPayment: PaymentMethod) {
        if (selectedPayment.typeCode == PaymentType.CASH.code && cart.deliveryType == DeliveryType.DELIVERY) {
            showCashChangeLabel()
        }
    }

    /**
     * UNDEFINED replaces the title with the selection prompt and hides both email views, whatever
     * setupEmailField did earlier.
     */
    private fun resetPaymentSubtitle(selectedPayment: PaymentMethod) {
        if (selectedPayment.typeCode == PaymentType.UNDEFINED.code) {
            binding.paymentSelectionTitle.text =
                getString(R.string.cart_confirmation_payment_selection)
            binding.emailTil.hide()
            binding.emailET.hide()
        }
    }

    /**
     * Without a saved type, the method's own title is used. SAVED_CARD looks up the cached card id
     * in the list and shows that card's type name and card name, falling back to the title when
     * the id is not found. SAVED_SBP uses the cached sbpInfo image value as the bank name, or the
     * title when it is null.
     */
    private fun formatPaymentTypeTitle(selectedPayment: PaymentMethod, cards: List<UserInfo.Card>): String? {
        val savedPaymentType = selectedPayment.savedType ?: return selectedPayment.title
        return when (savedPaymentType) {
            PaymentSource.SAVED_CARD -> {
                val cardInfo = cards.find { it.id == appCache.getCardId() }
                if (cardInfo == null) {
                    selectedPayment.title
                } else {
                    requireContext().getString(
                        R.string.payment_type_card_online_saved,
                        cardInfo.type.name,
                        cardInfo.name
                    )
                }
            }
            PaymentSource.SAVED_SBP -> {
                appCache.sbpInfo?.image?.let { bankName ->
                    requireContext().getString(R.string.payment_type_sbp_saved, bankName)
                } ?: selectedPayment.title
            }
        }
    }

    /**
     * The email views are shown only when the payment is not CASH and the order is not pickup. A
     * new watcher is added on each call that takes this branch, and each watcher sends the full
     * text to onEmailEntered after every edit.
     */
    private fun setupEmailField(selectedPayment: PaymentMethod, pickup: Boolean) {
        with(binding) {
            if (selectedPayment.typeCode != PaymentType.CASH.code
                && !pickup) {
                emailTil.show()
                emailET.show()
                emailET.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(editable: Editable?) {
                        presenter.onEmailEntered(editable.toString())
                    }
                })
            } else {
                emailTil.hide()
                emailET.hide()
            }
        }
    }

    /**
     * Only the first compensation is used: its id is stored in the presenter, and its name and
     * formatted amount fill the button label. An empty list shows the "without compensation" text
     * and tells the presenter nothing.
     */
    private fun showCompensationLabel(compensations: List<Compensation>, fragment: CartConfirmationFragment) {
        if (compensations.isNotEmpty()) {
            val compensation = compensations[0]
            fragment.presenter.selectCompensation(compensation.id) // Сохраняем id в пресентере
            fragment.binding.cartPayByCompensation.text = String.format(
                fragment.getString(R.string.compensation_name),
                compensation.name, PriceFormatter.formatPrice(compensation.amount)
            )
        } else {
            fragment.binding.cartPayByCompensation.setText(R.string.without_compensation)
        }
    }

    private fun onCloseClick(view: View) {
        router.exit()
    }

    private fun onTimeTitleClick(view: View) {
        presenter.onTimeClick()
    }

    private fun onTimeClick(v: View) {
        presenter.onTimeClick()
    }

    private fun onPaymentClick(view: View) {
        showCartPaymentDialog()
    }

    private fun onPaymentSubtitleClick(view: View) {
        showCartPaymentDialog()
    }

    private fun onAddressClick(view: View) {
        presenter.onAddressClick()
    }

    private fun onAddressSubtitleClick(view: View) {
        presenter.onAddressClick()
    }

    /**
     * Cancelable, and added to childFragmentManager under the "cart_payment" tag.
     */
    private fun showCartPaymentDialog() {
        val paymentDialog = CartPaymentFragment()
        paymentDialog.isCancelable = true
        paymentDialog.show(childFragmentManager, "cart_payment")
    }

    private fun onConfirmClick(view: View) {
        // Submit does not create the order directly; the presenter's proceedToOrder decides the
        // next step.
        presenter.proceedToOrder()
    }

    /**
     * A null time gives an empty string. With a duration, the plural uses whole hours from integer
     * division, so 150 minutes gives 2 for both the plural choice and the number. Otherwise the
     * result is a today form, a tomorrow form or a dd.MM form, each followed by the time.
     */
    private fun formatDeliveryTime(
        deliveryTime: Date?,
        durationLeftMinutes: Int?
    ): String? {
        if (deliveryTime == null) return ""
        val isToday = DateUtils.isToday(deliveryTime.time)
        // Tomorrow is detected by moving the time back one day and asking whether that lands on
        // today.
        val isTomorrow = DateUtils.isToday(deliveryTime.time - DateUtils.DAY_IN_MILLIS)
        val deliveryTimeValue = timeFormat.format(deliveryTime)
        return if (durationLeftMinutes != null) {
            String.format(
                "≈ %s, к %s",
                resources.getQuantityString(
                    R.plurals.plurals_minutes,
                    durationLeftMinutes / 60,
                    durationLeftMinutes / 60
                ), deliveryTimeValue
            )
        } else if (isToday) {
            String.format("Сегодня, к %s", deliveryTimeValue)
        } else if (isTomorrow) {
            String.format("Завтра, к %s", deliveryTimeValue)
        } else {
            String.format("%s к %s", shortDateFormat.format(deliveryTime), deliveryTimeValue)
        }
    }

    /**
     * A null date gives an empty string. Otherwise the result is the date pattern, a space and the
     * time, with the first character title-cased when it is lower case.
     */
    private fun formatOrderDate(date: Date?): String? {
        if (date == null) return ""

        val timeValue = timeFormat.format(date)
        var dateTimeString = String.format("%s %s", dateFormat.format(date), timeValue)
        if (dateTimeString.isNotEmpty()) {
            // Capitalize the first letter of the date
            dateTimeString = StringBuilder()
                .append(if (dateTimeString[0].isLowerCase()) dateTimeString[0].titlecase(Locale.ROOT) else dateTimeString[0].toString())
                .append(dateTimeString.substring(1))
                .toString()
        }
        return dateTimeString
    }
}
