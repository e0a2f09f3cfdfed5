/*
 * Drives the checkout screen: it observes the cart, loads the user, location, saved payment and
 * bonus settings, and turns each result into view commands. Start-up runs from onFirstViewAttach
 * through loadCart, loadUser and loadBonusSettings, and loadCart and loadUser each end by calling
 * loadInitialData. Delivery state and payment state live in shared fields that later callbacks
 * read. Delivery state is selectedDeliveryType mirrored from the cart, currentDeliveryType chosen
 * locally and selectedDeliveryInfo built from the cart; payment state is selectedPayment, email
 * and savedCards. An order goes proceedToOrder, then saveDeliveryAndProceed when the address
 * changed, then createOrder and placeOrder, which checks the cart before calling the order use
 * case. orderSubmitted keeps the cart that a placed order empties from being shown as an
 * empty-cart screen.
 */
package ru.obterel.android.presenter

import analytics.AnalyticsEvent
import analytics.AnalyticsUtility
import android.util.Log
import bonus.BonusSettings
import bonususecase.GetBonusSettingsUseCase
import cartconfirmation.CartConfirmationView
import fg.ApplyCompensationUseCase
import cartusecase.CreateOrderUseCase
import fg.GetCachePaymentTypeUseCase
import fg.GetLastObtainedCartUseCase
import usecase.ObtainCartUseCase
import cartusecase.PayByBonusesUseCase
import cartusecase.RemoveStopListItemsUseCase
import cartusecase.SetTimeUseCase
import cartusecase.UpdateDeliveryInfoUseCase
import cartusecase.UpdatePaymentTypeUseCase
import deliveryusecase.GetDeliveryTypesForCityUseCase
import app.datetimepicker.DateTimePickerDialog
import errors.StopListException
import errors.TimeSlotException
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import location.Location
import geo.GetCurrentLocationUseCase
import gh.GooglePayRequest
import mapper.UserMapper
import model.Address
import model.CardData
import model.Cart
import model.CartItem
import cartconfirmation.DeliveryInfo
import model.DeliveryOption
import model.DeliveryType
import model.Department
import model.OrderCreationResult
import model.PaymentOption.PaymentType
import model.UserInfo
import moxy.InjectViewState
import ordererrors.OrderException
import ve.PaymentSource
import paymentdomain.NativePayment
import paymentdomain.PaymentSelection
import pg.PaymentCache
import paymentmethod.BankCard
import paymentmethod.PaymentMethod
import wg.CartRepository
import repository.UserRepository
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import callback.Callback
import dg.GetDepartmentByIdUseCase
import ng.GetUserUseCase
import util.AppConfig
import util.Country
import util.EmailValidator

/**
 * Презентер экрана подтверждения заказа.
 * 
 * Управляет:
 * - Загрузкой данных корзины
 * - Выбором способа доставки
 * - Применением бонусов
 * - Созданием заказа
 * 
 * @property userMapper Маппер для данных пользователя
 * @property analyticsUtility Утилита для аналитики
 * @property appCache Кэш приложения
 * @property repository Репозиторий наблюдения за корзиной
 * @property setTimeUseCase UseCase установки времени
 * @property cartRepository Репозиторий корзины
 * @property userRepository Репозиторий пользователей
 * @property getLastObtainedCartUseCase UseCase получения последней корзины
 * @property createOrderUseCase UseCase создания заказа
 * @property userUseCase UseCase работы с пользователем
 * @property obtainCartUseCase UseCase получения корзины
 * @property getCurrentLocationUseCase UseCase получения текущей локации
 * @property getDeliveryTypesForCityUseCase UseCase получения типов доставки для города
 * @property updateDeliveryInfoUseCase UseCase обновления информации о доставке
 * @property removeStopListItemsUseCase UseCase удаления товаров из стоп-листа
 * @property payByBonuses UseCase оплаты бонусами
 * @property updatePaymentTypeUseCase UseCase обновления типа оплаты
 * @property getCachePaymentTypeUseCase UseCase получения кэшированного типа оплаты
 * @property applyCompensationUseCase UseCase применения компенсации
 * @property getDepartmentByIdUseCase UseCase получения магазина по ID
 * @property getBonusSettingsUseCase UseCase получения настроек бонусов
 */
@InjectViewState
class CartConfirmationPresenter @javax.inject.Inject constructor(
    private val userMapper: UserMapper,
    private val analyticsUtility: AnalyticsUtility,
    private val appCache: AppCache,
    private val repository: CartRepository,
    private val setTimeUseCase: SetTimeUseCase,
    private val cartRepository: CartRepository,
    private val userRepository: UserRepository,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val createOrderUseCase: CreateOrderUseCase,
    private val userUseCase: GetUserUseCase,
    private val obtainCartUseCase: ObtainCartUseCase,
    private val getCurrentLocationUseCase: GetCurrentLocationUseCase,
    private val getDeliveryTypesForCityUseCase: GetDeliveryTypesForCityUseCase,
    private val updateDeliveryInfoUseCase: UpdateDeliveryInfoUseCase,
    private val removeStopListItemsUseCase: RemoveStopListItemsUseCase,
    private val payByBonuses: PayByBonusesUseCase,
    private val updatePaymentTypeUseCase: UpdatePaymentTypeUseCase,
    private val getCachePaymentTypeUseCase: GetCachePaymentTypeUseCase,
    private val applyCompensationUseCase: ApplyCompensationUseCase,
    private val getDepartmentByIdUseCase: GetDepartmentByIdUseCase,
    private val getBonusSettingsUseCase: GetBonusSettingsUseCase
) : BasePresenter<CartConfirmationView>() {

    // ==================== Состояние доставки ====================
    
    /** Тип доставки, сохранённый в корзине */
    private var selectedDeliveryType: DeliveryType? = null
    
    /** ID выбранного города */
    private var cityId: Int? = null
    
    /** Флаг отправки заказа */
    private var orderSubmitted = false
    
    /** Кэшированные типы доставки */
    private lateinit var deliveryTypes: List<DeliveryOption>
    
    /** Текущий выбранный тип доставки */
    private lateinit var currentDeliveryType: DeliveryType
    
    /** Флаг первого показа предупреждений по корзине */
    private var needsRefresh = true
    
    /** Информация о выбранной доставке */
    private var selectedDeliveryInfo: DeliveryInfo? = null
    
    /** Предыдущий тип доставки */
    private var previousDeliveryType: DeliveryType? = null
    
    /** Ссылка на диалог выбора времени */
    private var dialogRef: WeakReference<DateTimePickerDialog>? = null

    /** Текущая локация пользователя */
    private var currentLocation: Location? = null

    // ==================== Данные корзины ====================

    /** Адреса доставки пользователя */
    private var addresses: List<Address>? = null

    /** Варианты доставки */
    private var items: List<DeliveryInfo>? = null
    
    /** ID выбранных компенсаций */
    private val compensationIds = ArrayList<Int>()

    // ==================== Состояние оплаты ====================

    /** Выбранный способ оплаты */
    private var selectedPayment: PaymentMethod? = null

    /** Пустой способ оплаты (начальное состояние) */
    private val paymentStart: PaymentMethod = PaymentMethod(0, "", null, null, false, false, null, null)

    /** Сохранённые карты пользователя */
    private var savedCards: List<UserInfo.Card> = emptyList()

    /** Email пользователя для чека */
    private var email: String? = null

    /** Флаг выбора оплаты наличными */
    private var cashPaymentSelected = false

    /** Список недостаточных позиций */
    private val insufficientItems = ArrayList<CartItem>()

    // ==================== Инициализация ====================

    init {
        // selectedPayment is still null when this runs, so cashPaymentSelected starts out false;
        // selectPayment keeps it up to date afterwards.
        cashPaymentSelected = selectedPayment?.code == PaymentType.CASH.code
    }

    /**
     * Обрабатывает подтверждение выбора времени в диалоге.
     * 
     * Отправляет выбранное время на сервер и обновляет корзину.
     * 
     * @param dialog Диалог выбора времени
     * @param event Событие подтверждения с выбранными датами
     */
    private fun submitTimeDialog(dialog: DateTimePickerDialog, event: DateTimePickerDialog.Result) {
        // Нулевая дата означает «как можно скорее»
        val selectedDate = event.time?.takeIf { 
            // takeIf turns a zero timestamp into null, so SetTimeUseCase.Params receives null both
            // when no time was picked and when the time is zero.
            it.time != 0L 
        }
        
        // CONFIRM_REMOVE maps to true and CONFIRM_IGNORE to false. Every other action, UPDATE
        // included, passes null and leaves the flag unset.
        val scheduledNow = when (event.action) {
            DateTimePickerDialog.Result.Action.CONFIRM_REMOVE -> true
            DateTimePickerDialog.Result.Action.CONFIRM_IGNORE -> false
            else -> null
        }

        // The dialog spinner and the screen progress are both raised here, and both callbacks
        // below clear the screen progress before anything else.
        dialog.showLoading()
        viewState.showProgress(true)

        setTimeUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.showProgress(false)
                // The screen is told the time changed before the dialog is checked, so this still
                // happens when the dialog's view is already gone.
                viewState.onDeliveryTimeChanged()

                // Проверка состояния view
                if (dialog.view == null) {
                    dialog.dismiss()
                    return
                }

                dialog.hideLoading()

                if (dialog.isAdded) {
                    // The button takes its date from the cart the server returned, not from the
                    // event.
                    dialog.updateButton(cart.deliveryDate, null)
                }

                // After a successful save, any action other than UPDATE closes the dialog; UPDATE
                // leaves it open with the refreshed button.
                if (event.action != DateTimePickerDialog.Result.Action.UPDATE) {
                    dialog.dismiss()
                }
            }

            override fun onError(error: Throwable) {
                viewState.showProgress(false)

                // The stop-list items are stored before the dialog checks, so removeStopListItems
                // later works on this list even when the dialog is gone.
                if (error is StopListException) {
                    insufficientItems.clear()
                    insufficientItems.addAll(error.items)
                    viewState.showStopListItems(error.items, selectedDate, event.initialDate)
                }

                // Once the dialog is detached nothing more is shown in it; the stop-list prompt
                // above has already reached the screen.
                if (!dialog.isAdded) return

                if (dialog.view == null) {
                    dialog.dismiss()
                    return
                }

                dialog.hideLoading()

                // TimeSlotException hands its before and after values to the dialog; any other
                // error shows the dialog's generic error.
                if (error is TimeSlotException) {
                    dialog.showDates(error.before, error.after)
                } else {
                    dialog.showError()
                }
            }
        }, SetTimeUseCase.Params(selectedDate, scheduledNow))
    }

    /**
     * Сообщает об изменении времени, если подтверждение не удалось.
     * 
     * @param event Событие диалога выбора времени
     */
    private fun handleConfirmFailure(event: DateTimePickerDialog.Result) {
        // Only CONFIRM_IGNORE with a chosen time different from the dialog's initial date shows
        // the message; equal times or any other action show nothing.
        if (event.action == DateTimePickerDialog.Result.Action.CONFIRM_IGNORE && event.time != event.initialDate) {
            viewState.showTimeChangedMessage()
        }
    }

    /**
     * Переходит к оформлению заказа.
     * 
     * Проверяет данные доставки, при необходимости сохраняет их и создаёт заказ.
     * 
     * @param googlePayToken Токен Google Pay
     */
    fun proceedToOrder(googlePayToken: String? = null) {
        // The check reads only this presenter's fields (selectedDeliveryType and
        // selectedDeliveryInfo), so it runs before any network call.
        if (!isDeliveryValid()) {
            viewState.showDeliveryNotFilled()
            return
        }

        viewState.showProgress(true)

        // The latest server cart is needed because the address diff below is computed against the
        // cart's own address.
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                val address = selectedDeliveryInfo?.address
                // When selectedDeliveryInfo has no address, the chain falls to the elvis at its
                // end and only the progress is hidden; no error message is shown.
                address?.let { info ->
                    items?.let { itemList ->
                        copyItems(itemList)
                            .firstOrNull { it.isSelected }?.let { selectedItem ->
                                selectedItem.hasEntrance = !info.entrance.isNullOrEmpty()
                                selectedItem.hasFlat = !info.flat.isNullOrEmpty()
                            }
                    }

                    // This check reads the server cart's delivery type, not selectedDeliveryType,
                    // and the early return leaves onSuccess without creating the order.
                    if (cart.deliveryType == DeliveryType.SELF_CAR && info.carNumber.isNullOrEmpty()) {
                        viewState.showErrorMessage(R.string.error_self_car_cart_confirmation)
                        viewState.showProgress(false)
                        return
                    }

                    // The local address is compared against the cart's address for the cart's
                    // delivery type.
                    val diff = buildAddressDiff(cart.deliveryType, cart.address, info)

                    // A null diff means there is nothing to save, so the order is created at once;
                    // otherwise the changes are saved first and the order follows in the save's
                    // callback.
                    diff?.let { saveDeliveryAndProceed(it, googlePayToken) }
                        ?: createOrder(googlePayToken, getSelectedSavedCard())
                } ?: viewState.showProgress(false)
            }

            // A failed cart read stops the checkout and leaves the state unchanged, so the user
            // can press again.
            override fun onError(error: Throwable) {
                viewState.showError(error)
                viewState.showProgress(false)
            }
        }, null)
    }

    /**
     * Подписывается на корзину и загружает остальные данные.
     */
    private fun loadCart() {
        viewState.showLoading(true)

        // observeCarts emits on every cart change; its Disposable goes into compositeDisposable,
        // so the subscription ends when placeOrder disposes that container after a successful
        // order.
        repository.observeCarts(object : Observer<Cart> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(cart: Cart) {
                // An empty cart after orderSubmitted is set is the cart the order just cleared, so
                // the empty-cart screen is suppressed; the loader is not hidden in this branch.
                if (cart.items.isEmpty()) {
                    if (!orderSubmitted) viewState.showEmptyCart()
                    return
                }

                // A cart without cityId is skipped entirely and leaves the loader visible.
                val cartCityId = cart.cityId ?: return
                // setCityId reloads delivery types only when the id actually changes.
                setCityId(cartCityId)

                // selectedDeliveryType always mirrors the newest cart; updateSelectedAddress may
                // then switch currentDeliveryType through setDeliveryType.
                selectedDeliveryType = cart.deliveryType
                viewState.showCartInfo(cart, cart.deliveryType)
                updateSelectedAddress(cart)
                viewState.showCompensations(cart.compensations)
                showCart(cart, addresses)

                viewState.showLoading(false)
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
                viewState.showLoading(false)
            }

            override fun onComplete() {}
        })

        // Called right after subscribing, without waiting for the first cart emission.
        loadInitialData()
    }

    /**
     * Обновляет UI для текущего типа доставки.
     * 
     * @param deliveryType Тип доставки
     */
    private fun updateViewForDeliveryType(deliveryType: DeliveryType) {
        // DELIVERY shows the stored address text at once, SELF and SELF_CAR show the department
        // name once it has been fetched, and any other type shows nothing.
        when (deliveryType) {
            DeliveryType.DELIVERY -> {
                // Nothing is shown while addressText is null.
                selectedDeliveryInfo?.addressText?.let { address ->
                    viewState.showDeliveryAddress(
                        address,
                        selectedDeliveryInfo?.address?.comment,
                        selectedDeliveryInfo?.address?.isPrivateHouse,
                        false
                    )
                }
            }

            DeliveryType.SELF -> loadDepartment { department ->
                viewState.showDeliveryAddress(
                    department,
                    null,
                    null,
                    true
                )
            }

            DeliveryType.SELF_CAR -> loadDepartment { department ->
                viewState.showDeliveryAddress(
                    department,
                    null,
                    null,
                    true
                )
            }

            else -> {}
        }
    }

    /**
     * Отображает детали доставки и выбранный способ оплаты.
     * 
     * @param cart Данные корзины
     * @param addresses Список адресов пользователя
     */
    private fun showCart(cart: Cart, addresses: List<Address>?) {
        viewState.showDeliveryDetails(cart, addresses)

        // Copied to a local so the null check below smart-casts.
        val payment = selectedPayment
        // The kept payment must still be offered by this cart, matched by type code only.
        val matchingPayment = cart.paymentOptions.firstOrNull { option ->
            option.type.code == payment?.code
        }

        // Example: a kept ONLINE payment stays selected only if the cart still lists an ONLINE
        // option; when that option disappears, selectedPayment is cleared and the blank
        // paymentStart is shown instead.
        if (payment != null && matchingPayment != null) {
            // Для наличных берём название из варианта оплаты корзины
            if (payment.code == PaymentType.CASH.code) {
                payment.title = matchingPayment.title
            }
            // The second argument tells the view whether an email is already known.
            viewState.showPaymentMethod(payment, !email.isNullOrBlank(), cart, savedCards)
        } else {
            selectedPayment = null
            viewState.showPaymentMethod(
                paymentStart,
                !email.isNullOrBlank(),
                cart,
                savedCards
            )
        }

        viewState.showLoading(false)
    }

    /**
     * Сохраняет информацию о доставке и переходит к заказу.
     * 
     * @param deliveryInfoUpdate Обновлённая информация о доставке
     * @param googlePayToken Токен Google Pay
     */
    private fun saveDeliveryAndProceed(
        deliveryInfoUpdate: Address.Update,
        googlePayToken: String?
    ) {
        viewState.showProgress(true)

        updateDeliveryInfoUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                // The cached draft is cleared only once the server has accepted the update; on
                // error it stays in place.
                appCache.addressDraft = null
                viewState.showProgress(false)
                // The order starts only after the save succeeds, so it is placed against the
                // updated address.
                createOrder(googlePayToken, getSelectedSavedCard())
            }

            override fun onError(error: Throwable) {
                viewState.showProgress(false)
                viewState.showError(error)
            }
        }, deliveryInfoUpdate)
    }

    /**
     * Загружает последнюю корзину и отображает её детали и типы доставки.
     */
    private fun showCartDetails() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                // Собираем позиции с недостаточным количеством
                insufficientItems.clear()
                // Example: a line with count 3 and availableCount 2 is recorded; a null
                // availableCount never marks a line.
                for (position in cart.items) {
                    val availableQuantity = position.availableCount
                    if (availableQuantity != null && availableQuantity < position.count) {
                        insufficientItems.add(position)
                    }
                }

                viewState.showProgress(false)

                // Показываем диалог о недостаточном количестве
                if (insufficientItems.isNotEmpty() && needsRefresh) {
                    viewState.showInsufficientItems(insufficientItems)
                }

                if (needsRefresh && cart.warnings.isNotEmpty() && cart.deliveryDate != null) {
                    viewState.showDeliveryTimeWarning()
                }

                needsRefresh = false

                // setDeliveryType, the only caller, assigns currentDeliveryType before calling
                // here, so this lateinit read and the one below are initialised.
                viewState.showCartInfo(cart, currentDeliveryType)
                viewState.showLoading(false)
            }

            override fun onError(error: Throwable) {
                viewState.showLoading(false)
            }
        }, null)

        // This runs at once, not after the cart callback. Payment is shown only when the local
        // type equals the cart's type: picking SELF while the cart still holds DELIVERY hides it.
        val showPayment = selectedDeliveryType != null && currentDeliveryType == selectedDeliveryType
        viewState.showDeliveryTypes(showPayment, selectedDeliveryType, selectedPayment ?: paymentStart)
    }

    /**
     * Загружает профиль пользователя.
     */
    private fun loadUserProfile() {
        viewState.showProgress(true)

        userUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(user: UserInfo) {
                viewState.showProgress(false)
                // The compensations toggle follows whether the profile lists any.
                viewState.setCompensationsAvailable(user.compensations!!.isNotEmpty())
                // Both outcomes reload the cart, so delivery and payment state is refreshed
                // whether or not the profile arrived.
                reloadCart()
            }

            override fun onError(error: Throwable) {
                reloadCart()
                viewState.showProgress(false)
                viewState.showError(error)
            }
        }, null)
    }

    /**
     * Проверяет, корректна ли информация о доставке.
     * 
     * @return true если доставка корректна
     */
    private fun isDeliveryValid(): Boolean {
        if (selectedDeliveryType == DeliveryType.UNDEFINED) return false

        // Без квартиры допустим только частный дом
        if (selectedDeliveryType == DeliveryType.DELIVERY && isAddressMissing()) {
            val address = selectedDeliveryInfo?.address
            // Example: DELIVERY with an empty flat outside AE fails unless the address is marked
            // as a private house, which goes on to the street and house checks.
            if (address != null && !address.isPrivateHouse) return false
        }

        if (selectedDeliveryType != DeliveryType.DELIVERY) return true

        // Для доставки проверяем улицу и дом
        val address = selectedDeliveryInfo?.address
        // Only an empty street or house fails; null values make the comparison false and pass.
        if (address?.street?.isEmpty() == true) return false
        if (address?.house?.isEmpty() == true) return false

        return true
    }

    /**
     * Проверяет, не указана ли квартира в адресе доставки.
     * 
     * @return true если квартира не указана
     */
    private fun isAddressMissing(): Boolean {
        val flatEmpty = selectedDeliveryInfo?.address?.flat?.isEmpty() == true
        // In the AE region an empty flat never counts as missing.
        return flatEmpty && AppConfig.Region.current() != Country.AE
    }

    /**
     * Обновляет данные пользователя и корзины после заказа.
     */
    private fun refreshOrderStatus(cart: Cart) {
        // Three independent refreshes whose results are all ignored: the user, the cart, and an
        // ObtainCartUseCase run with Params(false).
        userRepository.refreshUser().subscribe()
        cartRepository.getCart().subscribe()
        obtainCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {}
            override fun onError(error: Throwable) {}
        }, ObtainCartUseCase.Params(false))
    }

    /**
     * Строит разницу в адресе доставки.
     * 
     * @param deliveryType Тип доставки
     * @param remoteAddress Адрес из корзины
     * @param localAddress Адрес из приложения
     * @return Разница или null если адреса совпадают
     */
    private fun buildAddressDiff(
        deliveryType: DeliveryType,
        remoteAddress: Address?,
        localAddress: Address
    ): Address.Update? {
        // With no address on the server, every local field is sent as the update.
        if (remoteAddress == null) {
            return Address.Update(
                localAddress.flat,
                localAddress.entrance,
                localAddress.floor,
                localAddress.intercom,
                localAddress.carNumber
            )
        }

        return when (deliveryType) {
            DeliveryType.DELIVERY -> {
                // When isSameAs reports a match the result is null, which makes proceedToOrder
                // skip the save.
                if (!remoteAddress.isSameAs(localAddress)) {
                    // «ч/д» (частный дом) передаётся всегда
                    val flat = if (localAddress.flat == "ч/д") {
                        "ч/д"
                    } else if (remoteAddress.flat != localAddress.flat) {
                        localAddress.flat
                    } else null
                    // Only changed fields are filled and the rest go as null. Example: if isSameAs
                    // fails and only the floor differs (remote 2, local 3) with an ordinary flat,
                    // the update carries floor 3 and nothing else.
                    Address.Update(
                        flat,
                        if (remoteAddress.entrance != localAddress.entrance) localAddress.entrance else null,
                        if (remoteAddress.floor != localAddress.floor) localAddress.floor else null,
                        if (remoteAddress.intercom != localAddress.intercom) localAddress.intercom else null,
                        if (remoteAddress.carNumber != localAddress.carNumber) localAddress.carNumber else null
                    )
                } else null
            }

            // For SELF_CAR only the car number counts; SELF and every other type never produce a
            // diff.
            DeliveryType.SELF_CAR -> {
                if (remoteAddress.carNumber != localAddress.carNumber) {
                    Address.Update(carNumber = localAddress.carNumber)
                } else null
            }

            else -> null
        }
    }

    /**
     * Создаёт копию списка вариантов доставки.
     */
    private fun copyItems(items: List<DeliveryInfo>): List<DeliveryInfo> {
        // Each element is copied with copy(), and isSelected is set again explicitly so the copy
        // keeps the selection whether or not copy() carries it.
        val copy = ArrayList<DeliveryInfo>()
        items.forEach { item ->
            val newItem = item.copy()
            newItem.isSelected = item.isSelected
            copy.add(newItem)
        }
        return copy
    }

    /**
     * Проверяет корзину и создаёт заказ.
     */
    private fun placeOrder(
        bankCard: BankCard?,
        googlePayToken: String?,
        cart: Cart
    ) {
        // Валидация адреса доставки
        if (cart.deliveryType == DeliveryType.DELIVERY && cart.address == null) {
            // Each failed check hides the progress createOrder raised and stops; the checks run in
            // this order, so only the first failure is reported.
            viewState.showProgress(false)
            viewState.showErrorMessage(R.string.error_order_type_cart_confirmation)
            return
        }

        // Валидация даты доставки
        if (cart.deliveryDate == null) {
            viewState.showProgress(false)
            // DELIVERY gets the delivery-date message; every other type gets the preparation-date
            // message.
            if (cart.deliveryType == DeliveryType.DELIVERY) {
                viewState.showErrorMessage(R.string.error_delivery_date_cart_confirmation)
            } else {
                viewState.showErrorMessage(R.string.error_preparations_date_cart_confirmation)
            }
            return
        }

        // Nothing is sent while the selected code maps to UNDEFINED; the check below stops there.
        val paymentType = PaymentType.fromCode(selectedPayment?.code)

        // Валидация типа оплаты
        if (paymentType == PaymentType.UNDEFINED) {
            viewState.showProgress(false)
            viewState.showPaymentNotSelected()
            return
        }

        // The local copy fixes the email that goes with the order and lets the check below
        // smart-cast it.
        val email = email

        // Валидация email для online/gpay
        if (paymentType == PaymentType.GPAY || paymentType == PaymentType.ONLINE) {
            if (email.isNullOrEmpty() || !EmailValidator.isValid(email)) {
                viewState.showProgress(false)
                viewState.showErrorMessage(R.string.error_email_cart_confirmation)
                return
            }
        }

        // Валидация токена приложения
        if (appCache.token == null) {
            viewState.showProgress(false)
            viewState.showErrorMessage(R.string.error_token_cart_confirmation)
            return
        }

        // Валидация количества товаров
        for (item in cart.items) {
            // Same stock rule as showCartDetails: any line asking for more than its availableCount
            // blocks the order.
            val quantity = item.availableCount
            if (quantity != null && quantity < item.count) {
                viewState.showProgress(false)
                viewState.showOutOfStockError()
                return
            }
        }

        // Валидация ингредиентов
        for (ingredient in cart.ingredients!!) {
            if (!ingredient.available) {
                for (lineItem in cart.items) {
                    if (lineItem.ingredientIds.contains(ingredient.id)) {
                        viewState.showProgress(false)
                        viewState.showIngredientChangedError()
                        return
                    }
                }
            }
        }

        // Подтверждение онлайн-оплаты без выбранной карты
        if (cart.amountToPay > 0f && paymentType == PaymentType.ONLINE && bankCard == null) {
            // If the cart's ONLINE option has both a description and an id, the user confirms that
            // card first; a zero amount or a missing value skips this step and the order goes on
            // without a card.
            val card = cart.paymentOptions.firstOrNull { it.type == PaymentType.ONLINE }
            val cardNumber = card?.description
            val binCode = card?.id
            if (cardNumber != null && binCode != null) {
                viewState.showProgress(false)
                viewState.showOnlinePaymentConfirmation(cardNumber, binCode)
                return
            }
        }

        // Google Pay first gives the payment's token: the order goes on from its result (code 42).
        if (paymentType == PaymentType.GPAY && googlePayToken == null) {
            viewState.showProgress(false)
            val option = cart.paymentOptions.firstOrNull { it.type == PaymentType.GPAY }
            // The request uses the amount and the GPAY option's id and description; a null request
            // shows the payment error instead.
            GooglePayRequest.createPaymentDataRequest(cart.amountToPay.toString(), option?.id.orEmpty(), option?.description.orEmpty())
                ?.let { viewState.loadPaymentData(it.toString()) } ?: viewState.showErrorMessage(R.string.error_order_payment)
            return
        }

        // Подготовка данных нативной оплаты
        val nativePayment: NativePayment? = when (paymentType) {
            // GPAY reaches this point only with a token, because the branch above returns while it
            // is null.
            PaymentType.GPAY -> NativePayment(PaymentType.GPAY, googlePayToken!!)
            PaymentType.ONLINE -> NativePayment(PaymentType.ONLINE, userMapper.toCardData(bankCard))
            // The cast types the null as CardData?, the same argument type as the ONLINE call.
            PaymentType.SBERPAY -> NativePayment(PaymentType.SBERPAY, null as CardData?)
            else -> null
        }

        // consumeCartId resets the cached id to 0 before the request, so a later attempt reads 0
        // unless a new id has been stored.
        val cartId = consumeCartId()

        // Создание заказа: from here on, the cart that the order empties no longer sends the
        // checkout home; a failed send leaves the checkout as it was.
        orderSubmitted = true
        createOrderUseCase.execute(object : Callback<OrderCreationResult>() {
            override fun onSuccess(result: OrderCreationResult) {
                viewState.showProgress(false)

                // An unsuccessful result clears orderSubmitted again and maps errorType to a
                // message; TIME_CHANGE passes along the token and card together with the cart's
                // type and date.
                if (!result.isSuccess) {
                    orderSubmitted = false
                    when (result.errorType) {
                        OrderCreationResult.ErrorType.STOP_LIST -> viewState.showOutOfStockError()
                        OrderCreationResult.ErrorType.INGREDIENT_CHANGE -> viewState.showIngredientChangedError()
                        OrderCreationResult.ErrorType.TIME_CHANGE -> viewState.showTimeChangedDialog(
                            result.errorMessage,
                            result.cart!!.deliveryType,
                            result.cart!!.deliveryDate,
                            googlePayToken,
                            bankCard
                        )
                        else -> viewState.showOrderError(result.errorMessage)
                    }
                    return
                }

                if (result.isSuccess) trackPaymentType()

                // Без номера заказа требуется оплата
                if (result.orderId.isNullOrEmpty()) {
                    if (!result.paymentUrl.isNullOrEmpty()) {
                        // Example: no orderId and a paymentUrl with a confirmationToken opens the
                        // confirmation flow; without a token, SAVED_SBP adds the scheme from
                        // appCache.sbpInfo and every other source passes null.
                        if (!result.confirmationToken.isNullOrEmpty()) {
                            viewState.openPaymentConfirmation(result.confirmationToken!!, result.paymentUrl!!)
                            return
                        }

                        if (selectedPayment?.kind == PaymentSource.SAVED_SBP) {
                            viewState.openPaymentPage(
                                result.paymentUrl!!,
                                result.returnUrl,
                                result.confirmationToken,
                                appCache.sbpInfo?.schema
                            )
                            return
                        }

                        viewState.openPaymentPage(result.paymentUrl!!, result.returnUrl, result.confirmationToken, null)
                        return
                    }
                }

                // Disposing compositeDisposable stops the cart observation before the emptied cart
                // arrives and also ends the time-dialog subscription.
                if (!compositeDisposable.isDisposed) compositeDisposable.dispose()
                // The analytics event gets the order id and the cart read before the order was
                // sent.
                trackOrderCreated(result.orderId!!, cart)
                onOrderCreated(result.orderId)
                appCache.addressDraft = null
                appCache.email = null
            }

            // An OrderException shows its own message if it has one; any other error shows the
            // generic failure.
            override fun onError(error: Throwable) {
                orderSubmitted = false
                viewState.showProgress(false)
                if (error is OrderException) {
                    error.message?.let { viewState.showMessage(it) }
                } else {
                    viewState.showOrderFailed()
                }
            }
        }, CreateOrderUseCase.Params(null, paymentType, cartId, nativePayment, email))
    }

    /**
     * Восстанавливает сохранённый способ оплаты.
     */
    private fun restoreSavedPayment() {
        getCachePaymentTypeUseCase.execute(object : Callback<Pair<PaymentCache, Cart>>() {
            override fun onSuccess(data: Pair<PaymentCache, Cart>) {
                val selection = data.first
                // The cached choice is applied only if the cart still offers an option with the
                // same type code and id; otherwise nothing changes.
                val paymentOption = data.second.paymentOptions.firstOrNull {
                    it.type.code == selection.type.code && it.id == selection.id
                } ?: return

                // When this runs from loadCart, loadUser may not have filled savedCards yet, so
                // bankCard can be null here; the run started from loadUser sees the cards.
                val savedCard = savedCards.firstOrNull { card ->
                    selection.card?.id == card.id
                }
                val bankCard = savedCard?.let {
                    BankCard(it.id, it.name, it.type.name)
                }

                val payment = PaymentMethod(
                    paymentOption.type.code,
                    paymentOption.title,
                    paymentOption.description,
                    paymentOption.id,
                    paymentOption.enabled,
                    true,
                    bankCard,
                    appCache.getPaymentSource()
                )

                // selectPayment stores the payment and sends it to the server, which then reloads
                // the cart.
                selectPayment(payment)
                Log.d("MyTag", payment.toString())
            }

            override fun onError(error: Throwable) {}
        }, Unit)
    }

    /**
     * Загружает типы доставки для города.
     * 
     * @param cityId ID города
     */
    private fun loadDeliveryTypes(cityId: Int) {
        getDeliveryTypesForCityUseCase.execute(object : Callback<List<DeliveryOption>>() {
            override fun onSuccess(types: List<DeliveryOption>) {
                // Cached for the check below; nothing else reads this list.
                deliveryTypes = types

                // Текущий тип остаётся, если он доступен в городе
                if (::currentDeliveryType.isInitialized && currentDeliveryType != DeliveryType.UNDEFINED
                    && deliveryTypes.any { it.type == currentDeliveryType }) {
                    return
                }

                // Otherwise the city's first listed type becomes current, assigned directly rather
                // than through setDeliveryType, so previousDeliveryType and the address view are
                // untouched. Example: a current SELF_CAR in a city offering DELIVERY then SELF
                // switches to DELIVERY.
                currentDeliveryType = deliveryTypes.first().type

                val showPayment = selectedDeliveryType != null && currentDeliveryType == selectedDeliveryType
                viewState.showDeliveryTypes(showPayment, selectedDeliveryType, selectedPayment ?: paymentStart)
            }

            override fun onError(error: Throwable) {}
        }, cityId)
    }

    /**
     * Загружает информацию о магазине.
     * 
     * @param callback Колбэк с названием магазина
     */
    private fun loadDepartment(callback: (String) -> Unit) {
        getDepartmentByIdUseCase.execute(object : Callback<Department>() {
            override fun onSuccess(department: Department) {
                // A missing name and a failed lookup both call back with an empty name, so the
                // caller is called back in every case.
                callback(department.name ?: "")
            }

            override fun onError(error: Throwable) {
                callback("")
            }
        }, selectedDeliveryInfo?.departmentId)
    }

    /**
     * Перезагружает последнюю корзину и обновляет тип доставки.
     */
    private fun reloadCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                selectedDeliveryType = cart.deliveryType
                setCityId(cart.cityId!!)
                updateSelectedAddress(cart)

                // Forced only when the local type is unset or differs from the cart's, so the
                // cart's type wins on every reload; if updateSelectedAddress above already
                // switched it, this is skipped.
                if (!::currentDeliveryType.isInitialized || currentDeliveryType != cart.deliveryType) {
                    setDeliveryType(cart.deliveryType, true)
                }

                viewState.showProgress(false)
                showCart(cart, addresses)
                viewState.showCompensations(cart.compensations)
            }

            override fun onError(error: Throwable) {
                viewState.showProgress(false)
                viewState.showError(error)
            }
        }, null)
    }

    /**
     * Возвращает сохранённую карту, если выбрана онлайн-оплата сохранённой картой.
     */
    private fun getSelectedSavedCard(): BankCard? {
        // The card is found by appCache's card id and returned only for an ONLINE payment of kind
        // SAVED_CARD; anything else gives null, which placeOrder treats as no card.
        val savedCard = savedCards.firstOrNull { it.id == appCache.getCardId() }
        if (selectedPayment?.kind == PaymentSource.SAVED_CARD
            && selectedPayment?.code == PaymentType.ONLINE.code
            && savedCard != null) {
            return userMapper.toBankCard(savedCard)
        }
        return null
    }

    /**
     * Возвращает ID корзины и сбрасывает его в кэше.
     */
    private fun consumeCartId(): Int {
        val cartId = appCache.cartId
        // Reset so each order attempt reads the stored id only once.
        appCache.cartId = 0
        return cartId
    }

    private fun loadLocation() {
        getCurrentLocationUseCase.execute(object : Callback<Location>() {
            override fun onSuccess(location: Location) {
                // The cart reloads whether or not the location arrives; on failure
                // Location.default() is stored, so detachView no longer reloads.
                reloadCart()
                currentLocation = location
            }

            override fun onError(error: Throwable) {
                reloadCart()
                currentLocation = Location.default()
            }
        }, null)
    }

    /**
     * Загружает настройки бонусов и показывает доступные бонусы.
     */
    private fun loadBonusSettings() {
        getBonusSettingsUseCase.execute(object : Callback<Pair<BonusSettings?, Int>>() {
            override fun onSuccess(settings: Pair<BonusSettings?, Int>) {
                val bonusSettings = settings.first
                // canPay is false when settings exist but are disabled, or when the count in
                // second is 0.
                val canPay = !((bonusSettings != null && !bonusSettings.isEnabled) || settings.second == 0)

                // Example: (null, 150) shows 150 with no settings; (enabled, 150) runs the bonus
                // use case with apply false and shows the cart's bonusesApplied; (disabled, 150)
                // or any pair with 0 hides both.
                if (bonusSettings == null && settings.second > 0) {
                    viewState.showBonuses(settings.second.toString(), true)
                    viewState.showBonusSettings(null, false)
                } else if (bonusSettings != null && canPay) {
                    requestBonusPayment(false) { cart ->
                        viewState.showBonusSettings(bonusSettings, true)
                        viewState.showBonuses(cart.bonusesApplied.toString(), true)
                    }
                } else {
                    viewState.showBonusSettings(null, false)
                    viewState.showBonuses("", false)
                }
            }

            override fun onError(error: Throwable) {}
        }, null)
    }

    private fun loadInitialData() {
        // Three independent requests: location and profile end in reloadCart, and the restored
        // payment reloads it through selectPayment, so the cart may be reloaded several times.
        loadLocation()
        restoreSavedPayment()
        loadUserProfile()
    }

    /**
     * Загружает email, сохранённые карты и компенсации пользователя.
     */
    private fun loadUser() {
        userUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(user: UserInfo) {
                // An email from the profile takes precedence over the one typed earlier and
                // cached.
                email = user.email ?: appCache.email
                savedCards = user.cards
                // Compensations are shown and applied only while none is picked; applyCompensation
                // then sends that empty list.
                if (compensationIds.isEmpty()) {
                    viewState.showCompensations(user.compensations!!)
                    applyCompensation()
                }
                loadInitialData()
            }

            override fun onError(error: Throwable) {
                loadInitialData()
            }
        }, null)
    }

    /**
     * Собирает информацию о доставке из корзины.
     */
    private fun buildDeliveryInfo(cart: Cart): DeliveryInfo? {
        // Three outcomes: DELIVERY with a cart address gives an address-based DeliveryInfo, SELF
        // or SELF_CAR with a departmentId gives a department-based one that carries only the car
        // number, and anything else gives null.
        if (cart.deliveryType != DeliveryType.SELF_CAR && cart.deliveryType != DeliveryType.SELF) {
            if (cart.deliveryType == DeliveryType.DELIVERY && cart.address != null) {
                var address = appCache.address
                // The cached address is kept when it equals the cart's; otherwise a copy of the
                // cart's address is used.
                if (cart.address!! != address) {
                    address = cart.address!!.copy()
                }
                return DeliveryInfo(cart.cityId!!, address)
            }
        } else {
            // The car number comes from the cached address first, then from the cart's address,
            // and is empty if neither has one.
            val carNumber = appCache.address?.carNumber ?: cart.address?.carNumber ?: ""
            if (cart.departmentId != null) {
                return DeliveryInfo(
                    cart.deliveryType,
                    DeliveryInfo.Source.DEPARTMENT,
                    cart.cityId!!,
                    null,
                    cart.departmentId,
                    "",
                    Double.NaN,
                    Double.NaN,
                    Address(carNumber = carNumber),
                    null,
                    null
                )
            }
        }
        return null
    }

    private fun trackPaymentType() {
        analyticsUtility.logEvent(
            AnalyticsEvent.PAYMENT,
            mapOf("payment_type" to (selectedPayment?.name ?: ""))
        )
    }

    private fun trackOrderPlaced() {
        analyticsUtility.trackOrderPlaced()
    }

    private fun trackOrderCreated(orderId: String, cart: Cart) {
        // The last argument records whether a promo code is cached.
        analyticsUtility.trackOrderCreated(orderId, cart.totalPrice, cart.items, appCache.promoCode != null)
    }

    private fun updateSelectedAddress(cart: Cart) {
        val deliveryInfo = buildDeliveryInfo(cart)
        // Compared by equals: only a changed DeliveryInfo, or a change to or from null, forces
        // setDeliveryType, so unchanged cart emissions don't redraw the delivery views.
        if (selectedDeliveryInfo != deliveryInfo) {
            selectedDeliveryInfo = deliveryInfo
            setDeliveryType(cart.deliveryType, true)
        }
    }

    private fun requestBonusPayment(apply: Boolean, callback: (Cart) -> Unit = {}) {
        payByBonuses.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                callback(cart)
            }

            override fun onError(error: Throwable) {
                // Errors only show a message; the callback runs only on success and defaults to
                // doing nothing.
                viewState.showMessage(error.message)
            }
        }, PayByBonusesUseCase.Params(apply))
    }

    fun onTimeSelected(event: DateTimePickerDialog.Result) {
        // Results that arrive after the dialog has been collected are dropped.
        dialogRef?.get()?.let { dialog ->
            submitTimeDialog(dialog, event)
            // Runs right after the request starts, without waiting for its result.
            handleConfirmFailure(event)
        }
    }

    fun applyCompensation() {
        // Sends the current compensationIds, which only selectCompensation changes.
        applyCompensationUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.showProgress(false)
            }

            override fun onError(error: Throwable) {
                viewState.showProgress(false)
                viewState.showError(error)
            }
        }, compensationIds)
    }

    fun onOrderCreated(orderId: String?) {
        // Setting the flag keeps the cart emptied by the order from showing the empty-cart screen.
        orderSubmitted = true
        appCache.email = null
        appCache.checkoutData = null
        // Only a null orderId logs the order-placed event.
        if (orderId == null) {
            trackOrderPlaced()
        }
        // The subscription is disposed right after subscribe, so refreshOrderStatus runs only for
        // a value cart() delivers during subscribe.
        cartRepository.cart().subscribe { refreshOrderStatus(it) }.dispose()
        // An id that is not a number navigates with null.
        viewState.navigateToOrderResult(orderId?.toIntOrNull())
    }

    fun cancelBonusPayment() {
        requestBonusPayment(false)
    }

    fun createOrder(googlePayToken: String? = null, bankCard: BankCard? = null) {
        viewState.showProgress(true)
        // The same subscribe-then-dispose pattern: placeOrder runs only if cart() emits during
        // subscribe.
        cartRepository.cart().subscribe { placeOrder(bankCard, googlePayToken, it) }.dispose()
    }

    override fun detachView(view: CartConfirmationView) {
        super.detachView(view)
        // If no location has been stored yet, the cart is reloaded here, since loadLocation's
        // callbacks are what normally reload it.
        getCurrentLocationUseCase.cancel()
        if (currentLocation == null) {
            reloadCart()
        }
    }

    fun onAddressClick() {
        val address = selectedDeliveryInfo?.address
        val type = selectedDeliveryType
        // Only DELIVERY with an address opens the editor; every other case opens department
        // selection.
        if (type == DeliveryType.DELIVERY && address != null) {
            viewState.openAddressEditor(address)
        } else if (type == DeliveryType.SELF) {
            viewState.openDepartmentSelection()
        } else {
            viewState.openDepartmentSelection()
        }
    }

    fun onTimeClick() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                // With a date and availableFrom already on the cart the picker opens directly;
                // otherwise SetTimeUseCase with (null, null) runs first and the picker uses the
                // cart it returns.
                if (cart.deliveryDate != null && cart.availableFrom != null) {
                    viewState.showTimePicker(
                        cart.availableFrom!!,
                        cart.deliveryDate,
                        cart.deliveryType == DeliveryType.DELIVERY,
                        false
                    )
                    return
                }
                viewState.showProgress(true)
                setTimeUseCase.execute(object : Callback<Cart>() {
                    override fun onSuccess(cart: Cart) {
                        viewState.showProgress(false)
                        viewState.showTimePicker(
                            cart.availableFrom!!,
                            cart.deliveryDate,
                            cart.deliveryType == DeliveryType.DELIVERY,
                            false
                        )
                    }

                    override fun onError(error: Throwable) {
                        viewState.showProgress(false)
                        viewState.showError(error)
                    }
                }, SetTimeUseCase.Params(null, null))
            }

            override fun onError(error: Throwable) {
                viewState.showError(error)
            }
        }, null)
    }

    fun attachTimeDialog(dialog: DateTimePickerDialog) {
        dialogRef = WeakReference(dialog)
        // debounce keeps only the last result of a 400 ms burst, so rapid changes send one
        // request; results reach onTimeSelected on the main thread, where the view and dialog are
        // touched.
        val disposable = dialog.results
            .debounce(400L, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onTimeSelected(it) }, { Log.e("CartConfirmation", it.message, it) })
        // Kept in compositeDisposable, so a successful order ends this subscription too.
        compositeDisposable.add(disposable)
    }

    fun onEmailEntered(email: String) {
        // Stored both in appCache and in the field; placeOrder reads the field.
        appCache.email = email
        this.email = email
        viewState.setEmailErrorVisible(false)
    }

    fun removeStopListItems(remove: Boolean) {
        // Works on insufficientItems as last filled by showCartDetails or a StopListException,
        // with the flag passed through in Params.
        removeStopListItemsUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                viewState.showProgress(false)
            }

            override fun onError(error: Throwable) {
                viewState.showProgress(false)
            }
        }, RemoveStopListItemsUseCase.Params(insufficientItems, remove))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a time dialog still open when the presenter goes away.
        dialogRef?.get()?.dismiss()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The cart subscription, the user and the bonus settings all load at once; none waits for
        // another.
        loadCart()
        loadUser()
        loadBonusSettings()
    }

    fun applyBonusPayment() {
        requestBonusPayment(true)
    }

    fun setCityId(id: Int) {
        val current = cityId
        // Delivery types reload only for a new city id, so repeated emissions for the same city
        // don't refetch.
        if (current == null || current != id) {
            cityId = id
            loadDeliveryTypes(id)
        }
    }

    fun selectCompensation(id: Int?) {
        // At most one id is kept and null clears the choice; nothing is sent until
        // applyCompensation.
        compensationIds.clear()
        if (id != null) {
            compensationIds.add(id)
        }
    }

    fun setDeliveryType(type: DeliveryType, force: Boolean) {
        if (::currentDeliveryType.isInitialized) {
            // The same type without force only refreshes the details and the address view.
            if (currentDeliveryType == type && !force) {
                showCartDetails()
                updateViewForDeliveryType(type)
                return
            }
        }
        // The first call stores the new type as previous; later calls store the type being
        // replaced. Example: DELIVERY first gives previous DELIVERY, then SELF gives previous
        // DELIVERY and current SELF.
        if (previousDeliveryType != null) {
            previousDeliveryType = currentDeliveryType
        }
        currentDeliveryType = type
        if (previousDeliveryType == null) {
            previousDeliveryType = currentDeliveryType
        }
        showCartDetails()
        updateViewForDeliveryType(type)
    }

    fun selectPayment(payment: PaymentMethod?) {
        // A null argument keeps the old payment, and the prompt appears only when none was chosen.
        if (payment != null) {
            selectedPayment = payment
        } else if (selectedPayment == null) {
            viewState.showPaymentNotSelected()
        }
        // This follows the argument, so null clears the cash flag even while a payment stays
        // selected.
        cashPaymentSelected = payment?.code == PaymentType.CASH.code
        if (payment == null) {
            return
        }
        // The choice is sent to the server; success reloads the cart so showCart can match it
        // against the cart's options, and errors are ignored.
        val params = UpdatePaymentTypeUseCase.Params(
            PaymentSelection(
                PaymentType.fromCode(payment.code),
                payment.optionId,
                userMapper.toCardData(payment.bankCard),
                null
            )
        )
        updatePaymentTypeUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(result: Boolean) {
                reloadCart()
            }

            override fun onError(error: Throwable) {}
        }, params)
    }
}
