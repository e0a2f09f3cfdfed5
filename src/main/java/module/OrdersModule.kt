/*
 * Supplies Dagger with the presenters of the order screens: the current order, the courier on the
 * map, a finished order, the order history, rating, tips, the tips receipt and two cancel dialogs.
 * Each method takes the use cases, mappers and caches its presenter needs as parameters, which
 * Dagger fills from its other bindings, and passes them on to the presenter's constructor. None of
 * the methods is scoped, so every injection gets a new presenter.
 */
package module

import analytics.Analytics2
import appsettings.GetSettingsUseCase
import ch.PaymentMapper
import dagger.Module
import dagger.Provides
import dg.GetDepartmentsInfoUseCase
import dg.GetHotlinePhoneUseCase
import fg.GetPaymentTypeUseCase
import fg.RepeatUseCase
import kg.GetCurrentOrderUseCase
import kg.GetOrderByIdUseCase
import kg.GetTipsReceiptUseCase
import kg.ScoreUseCase
import kg.SendTipsUseCase
import mappers.ProductMapper
import orders.CancelOrderUseCase
import orders.GetStatusesUseCase
import orders.SendSelfCarArrivedUseCase
import orderusecase.GetOrdersPageUseCase
import orderusecase.OrderSubject
import routing.CourierRouteUseCase
import routing.OsmRouteUseCase
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.presenter.CancelOrderDialogPresenter
import ru.obterel.android.presenter.CourierPositionPresenter
import ru.obterel.android.presenter.FinishedOrderPresenter
import ru.obterel.android.presenter.OrderPresenter
import ru.obterel.android.presenter.OrdersHistoryPresenter
import ru.obterel.android.presenter.RatingOrderRedesignPresenter
import ru.obterel.android.presenter.TipsPresenter
import ru.obterel.android.presenter.TipsReceiptPresenter
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialogPresenter as OrderCancelDialogPresenter

/** The presenters of the order screens. */
@Module
class OrdersModule {
    /**
     * Arguments go to OrderPresenter by position, so their order must follow its constructor.
     * GetSettingsUseCase here is the one from appsettings, a different type from
     * ng.GetSettingsUseCase.
     */
    @Provides
    fun orderPresenter(
        analytics: Analytics2,
        appCache: AppCache,
        currentOrder: GetCurrentOrderUseCase,
        byId: GetOrderByIdUseCase,
        statuses: GetStatusesUseCase,
        courierRoute: CourierRouteUseCase,
        departments: GetDepartmentsInfoUseCase,
        carArrived: SendSelfCarArrivedUseCase,
        osmRoute: OsmRouteUseCase,
        paymentMapper: PaymentMapper,
        productMapper: ProductMapper,
        settings: GetSettingsUseCase,
        repeat: RepeatUseCase
    ) = OrderPresenter(
        analytics, appCache, currentOrder, byId, statuses, courierRoute, departments, carArrived, osmRoute,
        paymentMapper, productMapper, settings, repeat
    )

    /**
     * The courier screen shares the route, current order and departments use cases with the order
     * presenter, but gets its own instances unless those bindings are scoped.
     */
    @Provides
    fun courierPositionPresenter(
        courierRoute: CourierRouteUseCase,
        currentOrder: GetCurrentOrderUseCase,
        departments: GetDepartmentsInfoUseCase,
        osmRoute: OsmRouteUseCase
    ) = CourierPositionPresenter(courierRoute, currentOrder, departments, osmRoute)

    /**
     * A finished order is loaded by its id, and the payment type use case works out how it was
     * paid.
     */
    @Provides
    fun finishedOrderPresenter(
        byId: GetOrderByIdUseCase,
        repeat: RepeatUseCase,
        paymentMapper: PaymentMapper,
        productMapper: ProductMapper,
        paymentType: GetPaymentTypeUseCase
    ) = FinishedOrderPresenter(byId, repeat, paymentMapper, productMapper, paymentType)

    /**
     * OrderSubject is a singleton, so the history screen sees changes that other screens publish
     * while it is open.
     */
    @Provides
    fun ordersHistoryPresenter(page: GetOrdersPageUseCase, subject: OrderSubject) = OrdersHistoryPresenter(page, subject)

    /**
     * Scoring an order goes through ScoreUseCase, and analytics records the rating.
     */
    @Provides
    fun ratingPresenter(byId: GetOrderByIdUseCase, score: ScoreUseCase, analytics: Analytics2) =
        RatingOrderRedesignPresenter(byId, score, analytics)

    /**
     * The tips screen formats amounts with PaymentMapper and sends the tip through
     * SendTipsUseCase.
     */
    @Provides
    fun tipsPresenter(mapper: PaymentMapper, sendTips: SendTipsUseCase) = TipsPresenter(mapper, sendTips)

    /**
     * The receipt screen needs only the use case that loads the tip's receipt.
     */
    @Provides
    fun tipsReceiptPresenter(receipt: GetTipsReceiptUseCase) = TipsReceiptPresenter(receipt)

    /**
     * These two presenters are different classes with the same simple name. The one from the
     * presenter package is built here.
     */
    @Provides
    fun cancelDialogPresenter(cancel: CancelOrderUseCase, hotline: GetHotlinePhoneUseCase) =
        CancelOrderDialogPresenter(cancel, hotline)

    /**
     * The dialog presenter from the order feature package is imported under an alias, so it can be
     * provided next to the other one. Both get the same cancel and hotline use cases.
     */
    @Provides
    fun orderCancelDialogPresenter(cancel: CancelOrderUseCase, hotline: GetHotlinePhoneUseCase) =
        OrderCancelDialogPresenter(cancel, hotline)
}
