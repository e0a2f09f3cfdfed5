/*
 * Builds the list of payment options for the cart screen and tracks which one is selected. When
 * the first view attaches, the presenter loads the cached payment choice, then the user's saved
 * cards, then the cart. The cart's payment types, the cards and the saved SBP info are turned into
 * PaymentItem rows. A click flips the selection flags in place, stores the source and card id in
 * AppCache, reports analytics and tells the view which mapped payment type was chosen. Selection
 * flags and Google Pay rows reflect only state already set when the list is built.
 */
package ru.obterel.android.presenter

import ch.PaymentMapper
import fg.GetCachePaymentTypeUseCase
import fg.GetLastObtainedCartUseCase
import hh.Analytics
import hh.AnalyticsEvent
import kh.CartPaymentView
import moxy.InjectViewState
import ng.GetUserUseCase
import callback.Callback
import model.Cart
import model.DeliveryType
import model.PaymentType
import model.UserInfo
import pg.PaymentCache
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import ve.PaymentSource
import ve.SbpInfo
import zg.PaymentCard
import zg.PaymentItem
import zg.SelectedPayment

@InjectViewState
class CartPaymentPresenter(
    private val appCache: AppCache,
    private val paymentMapper: PaymentMapper,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val userUseCase: GetUserUseCase,
    private val getCachePaymentTypeUseCase: GetCachePaymentTypeUseCase,
    private val analytics: Analytics,
) : BasePresenter<CartPaymentView>() {

    /**
     * The item last clicked. It stays null until the first click, so refreshSelectedView returns
     * early before then.
     */
    private var selectedType: PaymentItem? = null
    /**
     * Restored from the payment cache and read only while items are built. It stays null if the
     * cached type is not in the cart or the load fails.
     */
    private var selectedPayment: SelectedPayment? = null
    /**
     * Copied from the cart after the list is shown. It is null until the cart arrives and is
     * passed unchanged to onPaymentTypeChosen.
     */
    private var deliveryType: DeliveryType? = null
    /**
     * Filled by loadUser before the cart is requested. If the user load fails it stays empty, so
     * no SavedCard rows appear.
     */
    private var userCards: List<UserInfo.Card> = emptyList()
    private var paymentTypes: List<PaymentType> = emptyList()
    private var paymentItems: List<PaymentItem> = emptyList()
    /**
     * Read only while items are built. Calling setReadyToPay after the cart is handled does not
     * add the Google Pay row.
     */
    private var readyToPay = false

    private fun requestCart() {
        // Runs after loadUser in both its success and error paths, so userCards is final by then.
        // deliveryType is assigned after handleCart, which does not read it.
        getLastObtainedCartUseCase.execute(
            object : Callback<Cart>() {
                override fun onSuccess(cart: Cart) {
                    handleCart(cart)
                    deliveryType = cart.deliveryType
                }

                override fun onError(e: Throwable) {
                    viewState.showError(e)
                }
            },
            null
        )
    }

    private fun loadSelectedPayment() {
        getCachePaymentTypeUseCase.execute(
            object : Callback<Pair<PaymentCache, Cart>>() {
                override fun onSuccess(cache: Pair<PaymentCache, Cart>) {
                    val cachedType = cache.first
                    val cart = cache.second

                    // Both kind and id must match, so a cached choice whose id left the cart is
                    // ignored.
                    val paymentType = cart.paymentTypes.find {
                        it.kind == cachedType.type && it.id == cachedType.id
                    }

                    if (paymentType != null) {
                        // The card is looked up in userCards as they are when this callback runs.
                        // If no card is cached, the id is unknown, or the user has not loaded yet,
                        // paymentCard is null.
                        val card = cachedType.card?.id?.let { cardId ->
                            userCards.find { it.id == cardId }
                        }

                        val paymentCard = card?.let {
                            PaymentCard(it.id, it.name, it.type.name)
                        }

                        // The payment source comes from AppCache. isSelectedOption compares it
                        // against SAVED_CARD and SAVED_SBP to choose between saved and plain rows.
                        val payment = SelectedPayment(
                            type = paymentType.kind.code,
                            text = paymentType.title,
                            icon = paymentType.icon,
                            description = paymentType.id,
                            available = paymentType.enabled,
                            hasButton = true,
                            paymentCard = paymentCard,
                            paymentSource = appCache.getPaymentSource()
                        )
                        selectedPayment = payment
                    }
                }

                // Failures are ignored, so selectedPayment stays null and no row starts selected.
                override fun onError(e: Throwable) {
                }
            },
            Unit
        )
    }

    private fun handleCart(cart: Cart) {
        paymentTypes = cart.paymentTypes
        paymentItems = buildPaymentItems(paymentTypes, userCards, appCache.sbpInfo)

        // An empty index list is passed here, whereas onPaymentItemClick passes the indexes whose
        // selection it flipped.
        viewState.showPaymentItems(paymentItems, emptyList())
    }

    private fun buildPaymentItems(
        paymentTypes: List<PaymentType>,
        cards: List<UserInfo.Card>,
        sbpInfo: SbpInfo?,
    ): List<PaymentItem> {
        // Walks the types in cart order and gives each kind zero or more rows. For example, ONLINE
        // with two cards gives two SavedCard rows and one NewCard, and SBP with sbpInfo gives
        // SavedSbp then Sbp. GPAY with readyToPay false and any kind not listed gives nothing.
        val items = mutableListOf<PaymentItem>()
        val hasCards = cards.isNotEmpty()

        paymentTypes.forEach { type ->
            when (type.kind) {
                // CASHLESS gets no icon, unlike CASH and SBERPAY.
                PaymentType.Kind.CASHLESS -> items.add(
                    PaymentItem.Simple(
                        title = type.title,
                        isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                        type = type.kind
                    )
                )

                PaymentType.Kind.CASH -> items.add(
                    PaymentItem.Simple(
                        icon = R.drawable.ic_cash_payment_method,
                        title = type.title,
                        isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                        type = type.kind
                    )
                )

                PaymentType.Kind.SBERPAY -> items.add(
                    PaymentItem.Simple(
                        icon = R.drawable.ic_sber_pay_payment_method,
                        title = type.title,
                        isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                        type = type.kind
                    )
                )

                PaymentType.Kind.ONLINE -> {
                    // Each saved card gets its own row, and each row's selection is checked
                    // against that card's id.
                    if (hasCards) {
                        for (card in cards) {
                            items.add(
                                PaymentItem.SavedCard(
                                    isSelected = isSelectedOption(
                                        hasCards = hasCards,
                                        type = type.kind,
                                        selected = selectedPayment,
                                        cardId = card.id
                                    ),
                                    cardImage = card.type.name,
                                    cardNumber = card.name,
                                    cardId = card.id,
                                )
                            )
                        }
                    }
                    // NewCard is added even when cards exist; cardsExist lets the row know about
                    // them.
                    items.add(
                        PaymentItem.NewCard(
                            title = type.title,
                            isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                            cardsExist = hasCards,
                        )
                    )
                }

                PaymentType.Kind.GPAY -> if (readyToPay) {
                    items.add(
                        PaymentItem.Simple(
                            title = type.title,
                            isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                            type = type.kind
                        )
                    )
                }

                PaymentType.Kind.SBP -> {
                    val hasSavedSbp = sbpInfo != null

                    // The second null check lets the compiler treat sbpInfo as non-null inside the
                    // block.
                    if (hasSavedSbp && sbpInfo != null) {
                        items.add(
                            PaymentItem.SavedSbp(
                                sbpImage = sbpInfo.image,
                                isSelected = isSelectedOption(
                                    hasSbp = hasSavedSbp,
                                    type = type.kind,
                                    selected = selectedPayment
                                ),
                            )
                        )
                    }
                    items.add(
                        PaymentItem.Sbp(
                            title = type.title,
                            isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                            hasSavedSbp = hasSavedSbp
                        )
                    )
                }

                PaymentType.Kind.KASPI_QR -> {
                    items.add(
                        PaymentItem.Simple(
                            title = type.title,
                            isSelected = isSelectedOption(type = type.kind, selected = selectedPayment),
                            type = type.kind
                        )
                    )
                }

                else -> Unit
            }
        }
        return items
    }

    // Saved cards and saved SBP are told apart from the plain entry of the same payment type
    private fun isSelectedOption(
        hasCards: Boolean = false,
        hasSbp: Boolean = false,
        type: PaymentType.Kind,
        selected: SelectedPayment?,
        cardId: Int = -1,
    ): Boolean {

        // Order matters: the saved branches run only when hasCards or hasSbp is passed. NewCard
        // and Sbp use the defaults and fall through to the plain branches. For example, with
        // selected ONLINE, source SAVED_CARD and cached card id 7: the SavedCard with id 7 is
        // selected, the one with id 5 is not, and NewCard is not because the source is SAVED_CARD.
        return when {
            type == PaymentType.Kind.ONLINE && hasCards ->
                type.code == selected?.type
                    && selected?.paymentSource == PaymentSource.SAVED_CARD
                    && appCache.getCardId() == cardId

            type == PaymentType.Kind.SBP && hasSbp ->
                type.code == selected?.type
                    && selected?.paymentSource == PaymentSource.SAVED_SBP

            type == PaymentType.Kind.ONLINE ->
                type.code == selected?.type
                    && selected?.paymentSource != PaymentSource.SAVED_CARD

            type == PaymentType.Kind.SBP ->
                type.code == selected?.type
                    && selected?.paymentSource != PaymentSource.SAVED_SBP

            else -> type.code == selected?.type
        }
    }

    /** Google Pay is offered only when the device is ready to pay with it. */
    fun setReadyToPay(value: Boolean) {
        readyToPay = value
    }

    /**
     * Compares rows with the clicked item using ==, flips flags in place and records each changed
     * index. For example, with row 0 selected, clicking row 2 gives indexes [0, 2]. Clicking the
     * row that is already selected gives an empty list.
     */
    fun onPaymentItemClick(type: PaymentItem) {
        selectedType = type
        val updateIndexes = mutableListOf<Int>()

        paymentItems.forEachIndexed { index, item ->
            if (item.isSelected && item != type) {
                item.isSelected = false
                updateIndexes.add(index)
            }
            if (item.isSelected.not() && item == type) {
                updateIndexes.add(index)
                item.isSelected = true
            }
        }
        viewState.showPaymentItems(paymentItems, updateIndexes)
        refreshSelectedView()
        reportPaymentType()
    }

    /**
     * Sends the clicked item's type code. It falls back to an empty string when there is no type.
     */
    private fun reportPaymentType() {
        analytics.track(
            AnalyticsEvent.SELECT_PAYMENT_TYPE,
            mapOf("payment_type" to (selectedType?.type?.code ?: ""))
        )
    }

    fun refreshSelectedView() {
        // Resets the stored position on every call. SavedCard and SavedSbp store their saved
        // source, SavedCard also stores its card id, and every other row clears the source.
        appCache.setSelectedPosition(0)
        val type = when (val item = selectedType) {
            is PaymentItem.Simple -> {
                appCache.setPaymentSource(null)
                selectedType?.type
            }

            is PaymentItem.SavedCard -> {
                appCache.setPaymentSource(PaymentSource.SAVED_CARD)
                appCache.setCardId(item.cardId)
                selectedType?.type
            }

            is PaymentItem.NewCard -> {
                appCache.setPaymentSource(null)
                selectedType?.type
            }

            is PaymentItem.SavedSbp -> {
                appCache.setPaymentSource(PaymentSource.SAVED_SBP)
                selectedType?.type
            }

            is PaymentItem.Sbp -> {
                appCache.setPaymentSource(null)
                selectedType?.type
            }

            null -> null
        }
        // The first cart type of that kind wins. If there is no selection or the kind is not in
        // the cart, the view is not notified.
        val selectedOption = paymentTypes.find { it.kind == type } ?: return

        // deliveryType is null here if the cart has not loaded yet.
        viewState.onPaymentTypeChosen(
            paymentMapper.map(selectedOption),
            deliveryType
        )
    }

    private fun loadInitialData() {
        // Both requests start at once and their callbacks may finish in either order.
        loadSelectedPayment()
        loadUser()
    }

    private fun loadUser() {
        // The loading flag covers only the user request. It is cleared before the cart is
        // requested.
        viewState.setLoading(true)
        userUseCase.execute(
            object : Callback<UserInfo>() {
                override fun onSuccess(user: UserInfo) {
                    viewState.setLoading(false)
                    userCards = user.cards
                    requestCart()
                }

                override fun onError(e: Throwable) {
                    // The cart is still requested with userCards empty, so the list shows without
                    // saved cards.
                    requestCart()
                    viewState.setLoading(false)
                    viewState.showError(e)
                }
            },
            null
        )
    }

    override fun onFirstViewAttach() {
        // Moxy calls this once for the first attached view, which starts the whole loading chain.
        super.onFirstViewAttach()
        loadInitialData()
    }
}
