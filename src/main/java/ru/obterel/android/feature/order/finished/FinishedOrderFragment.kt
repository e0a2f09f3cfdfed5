/*
 * Shows the details of a finished order as a Moxy view. The fragment is injected, builds its
 * presenter for the order id kept in its arguments, and the presenter then drives it through the
 * FinishedOrderView callbacks such as setLoading, showOrder, showStopList and showRepeatSuccess.
 * showOrder fills the toolbar, delivery chip, address, rating bars and totals card from one Order.
 * Product cards and plain products share one list. Rating and repeat-order actions go back to the
 * presenter, while back and close actions go straight to a router.
 */
package ru.obterel.android.feature.order.finished

import kh.FinishedOrderView
import base.BaseFragment
import base.viewBinding
import ru.obterel.android.databinding.FragmentFinishiedOrderNewBinding
import di.AddressesComponent
import uimodel.AdditionalProduct
import catalog.CartModifier
import uimodel.OrderProduct
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import iteminfo.CartItemInfo
import model.ExcludedItem
import model.Order
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialog
import ru.obterel.android.presenter.FinishedOrderPresenter
import ru.obterel.android.view.fragment.RatingOrderRedesignFragment
import navigation.Router
import v4.setTouchFeedback
import utils.DateFormatter
import utils.PriceFormatter
import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import extensions.show
import adapters.AdditionalsAdapter
import adapters.ProductCardsAdapter
import adapters.ProductsAdapter
import stoplist.StopListNewDialog
import repeatorder.RepeatOrderDialog
import java.util.Date
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.roundToInt

class FinishedOrderFragment : BaseFragment(), FinishedOrderView {

    companion object {
        private const val ARG_ORDER_ID = "order_id"

        /**
         * The order id is kept in the arguments bundle so that it survives recreation, and
         * providePresenter reads it back from there.
         */
        fun newInstance(orderId: Int) = FinishedOrderFragment().apply {
            arguments = bundleOf(ARG_ORDER_ID to orderId)
        }

        private val TAG = "mTAG " + FinishedOrderFragment::class.java.simpleName
    }

    override val layoutId: Int = R.layout.fragment_finishied_order_new

    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: FinishedOrderPresenter

    @Inject
    lateinit var presenterProvider: Provider<FinishedOrderPresenter>

    @ProvidePresenter
    fun providePresenter(): FinishedOrderPresenter {
        // A fresh presenter comes from the provider each time Moxy asks for one. requireArguments
        // throws if the fragment was created without newInstance. The false flag is passed through
        // to setOrderArguments unchanged.
        val presenter = presenterProvider.get()
        presenter.setOrderArguments(requireArguments().getInt(ARG_ORDER_ID), false)
        return presenter
    }

    private val binding by viewBinding(FragmentFinishiedOrderNewBinding::bind)

    /**
     * The three adapters are created lazily on first use, so showOrder, showProducts or
     * showAdditionals can fill them only after the recyclers are attached in onViewCreated.
     * Product cards open the cart item dialog when clicked.
     */
    private val productsAdapter: ProductsAdapter by lazy { ProductsAdapter() }
    private val productCardsAdapter: ProductCardsAdapter by lazy { ProductCardsAdapter(::openCartItemDialog) }
    private val additionalsAdapter: AdditionalsAdapter by lazy { AdditionalsAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter builds the presenter from the injected provider, so injection has to run
        // before super.onCreate, where the presenter is requested.
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setOnClickListener(::onBackClick)
        binding.buttonRepeatOrder.setOnClickListener(::onRepeatClick)

        // The product cards come first and the products follow them in the same scrolling list.
        binding.mapRecycler.adapter = ConcatAdapter(productCardsAdapter, productsAdapter)
        binding.additionalRecycler.adapter = additionalsAdapter
    }

    override fun setupTouchFeedback() {
        super.setupTouchFeedback()
        binding.buttonRepeatOrder.setTouchFeedback { }
        binding.toolbar.setTouchFeedback { }
        binding.shimmerWrapper.root.setTouchFeedback { }
    }

    fun showProducts(products: List<OrderProduct>) {
        productsAdapter.setItems(products)
    }

    fun showAdditionals(additionals: List<AdditionalProduct>) {
        additionalsAdapter.setItems(additionals)
    }

    /**
     * Loading true hides the scroll content and shows the shimmer placeholder. False does the
     * reverse, so exactly one of the two is visible.
     */
    override fun setLoading(value: Boolean) {
        binding.nestedScroll.isGone = value
        binding.shimmerWrapper.root.isGone = !value
    }

    private fun getDeliveryTypeText(order: Order): String {
        // A cancelled order shows the cancelled text whatever its delivery type. Any type other
        // than "delivery", including null, falls to the pickup text.
        return when {
            order.isCancelled -> getString(R.string.order_canceled)
            order.deliveryType == "delivery" -> getString(R.string.common_delivery_type)
            else -> getString(R.string.common_pickup_type)
        }
    }

    private fun formatDateWithTime(date: Date, displayTimeZone: String?): String {
        val dateTimeFormat = DateFormatter.Pattern.DATE_FULL_DATE_WITH_TIME
        val formattedDate = DateFormatter.format(dateTimeFormat, date, displayTimeZone)

        return formattedDate.split(" ")
            .joinToString(" ") { datePart ->
                datePart.replaceFirst(".", ".")
            }
    }

    override fun showOrder(order: Order, products: List<OrderProduct>) {
        // Only the card adapter is filled here. The plain products and additionals arrive
        // separately through showProducts and showAdditionals.
        productCardsAdapter.setItems(products)

        bindOrderTitle(order.number, order.createdAt, order.timeZone)

        binding.deliveryType.text = getDeliveryTypeText(order)

        bindDeliveryAddress(
            deliveryType = order.deliveryType,
            deliveryAddress = order.address,
            addressFlat = order.addressPostfix,
            departmentAddress = order.restaurantAddress
        )

        bindRating(
            hasScore = order.isRated,
            canScore = order.canRate(),
            score = order.contents?.score
        )

        bindOrderTotals(order)
    }

    private fun bindOrderTitle(orderNumber: String?, creationDate: Date?, displayTimeZone: String?) {
        binding.toolbar.setTitleText(getString(R.string.order_numer, orderNumber))

        // The subtitle is set only when a creation date exists. Otherwise the toolbar keeps
        // whatever subtitle it already had.
        creationDate?.let {
            binding.toolbar.setSubtitleText(
                formatDateWithTime(creationDate, displayTimeZone)
            )
        }
    }

    private fun bindDeliveryAddress(
        deliveryType: String?,
        deliveryAddress: String?,
        addressFlat: String?,
        departmentAddress: String?
    ) {
        // Only "delivery" and "self" are handled. Any other type, or null, leaves both address
        // views as they were.
        when (deliveryType) {
            "delivery" -> {
                // The street view is hidden when the address is null. The flat line is only ever
                // shown here, never hidden, and only for a non-empty postfix.
                binding.tvAddressStreet.isVisible = deliveryAddress != null
                binding.tvAddressStreet.text = deliveryAddress
                if (!addressFlat.isNullOrEmpty()) {
                    binding.tvAddressFlat.show()
                    binding.tvAddressFlat.text = addressFlat
                }
            }
            "self" -> {
                binding.tvAddressStreet.isVisible = departmentAddress != null
                binding.tvAddressStreet.text = departmentAddress
            }
        }
    }

    private fun bindRating(hasScore: Boolean, canScore: Boolean, score: Int?) {
        // The read-only bar appears only when the order is rated and has a score. The active bar
        // appears only when rating is allowed and the order is not yet rated, so at most one of
        // them is shown.
        if (hasScore && score != null) {
            binding.ratingOrderRated.show()
            binding.ratingOrderRated.rating = score.toFloat()
        }
        if (canScore && !hasScore) {
            binding.ratingOrderActive.show()
            binding.ratingOrderActive.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                if (fromUser) {
                    AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.RATE_ORDER)
                    presenter.showRatingDialog()
                }
            }
        }
    }

    private fun bindOrderTotals(order: Order) {
        binding.totalsCard.productsPriceValue.text = PriceFormatter.format(order.productsPrice)
        binding.totalsCard.totalPriceValue.text = PriceFormatter.format(order.totalPrice)
        val bonuses = order.bonusesGained
        // Bonuses are rounded both to pick the plural form and to display the count, so 12.6 shows
        // as 13. A null or non-positive value leaves the bonus rows untouched.
        if (bonuses != null && bonuses > 0) {
            binding.totalsCard.bonusesGainedTitle.show()
            binding.totalsCard.bonusesGainedValue.show()
            binding.totalsCard.bonusesGainedValue.text = resources.getQuantityString(
                R.plurals.number_of_bonus_exact,
                bonuses.roundToInt(),
                bonuses.roundToInt()
            )
        }
        val discount = order.discount
        // The discount and delivery rows follow the same rule: they are shown only for a positive
        // value and are never hidden again here.
        if (discount != null && discount > 0) {
            binding.totalsCard.discountTitle.show()
            binding.totalsCard.discountValue.show()
            binding.totalsCard.discountValue.text = PriceFormatter.format(discount)
        }
        val deliveryPrice = order.deliveryPrice
        if (deliveryPrice != null && deliveryPrice > 0) {
            binding.cntrPaidDelivery.show()
            binding.productsDeliveryValue.text = PriceFormatter.format(deliveryPrice)
        }
    }

    private fun showRepeatOrderDialog() {
        val dialog = RepeatOrderDialog.newInstance()
        dialog.show(childFragmentManager, "repeat_order")
        // The listener is registered on the child fragment manager with this fragment as lifecycle
        // owner. Registering again for the same key on a later click replaces the earlier listener
        // instead of adding a second one.
        childFragmentManager.setFragmentResultListener(
            "repeat_order",
            this
        ) { key: String, bundle: Bundle ->
            // 1 means a new order was created, 2 is the fallback when nothing was returned
            if (key == "repeat_order" && bundle.getInt("repeat_order", 2) == 1) {
                presenter.repeatOrder(true)
            }
        }
    }

    override fun showStopList(stopList: List<ExcludedItem>) {
        // Null item names become empty strings. The dialog is shown on the activity's fragment
        // manager rather than this fragment's child manager.
        StopListNewDialog.create(stopList.map { StopListNewDialog.StopItem(it.name.orEmpty(), it.count) }, false)
            .show(requireActivity().supportFragmentManager, "StopListNewDialog.TAG")
    }

    override fun showRepeatSuccess() {
        // Success replaces the whole navigation stack with the main navigation screen, opened on
        // the cart.
        appRouter.newRootScreen(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_CART))
    }

    private fun openCartItemDialog(product: OrderProduct) {
        // Each modifier is first copied into a catalog CartModifier with id, amount and group,
        // then reduced to a modifiers.CartModifier holding only the id. Additional ids go to
        // strings and back to integers, and any that fail to parse are dropped.
        val cartItem = CartItemInfo(
            product.dishId,
            product.modifiers.map { modifier ->
                CartModifier(modifier.id, modifier.amount, modifier.groupId)
            }.map { modifiers.CartModifier(it.id) },
            false,
            product.additionals.map { additional -> additional.id.toString() }.mapNotNull { it.toIntOrNull() },
            true
        )
        AppScreens.cartItemDialog(cartItem, AppScreens.SEARCH_DISH_DIALOG).show(childFragmentManager, "")
    }

    override fun onBackPressed() {
        // The system back press exits through appRouter, while the toolbar and chip close clicks
        // use the separately injected router.
        appRouter.exit()
    }

    override fun showRatingDialog(
        orderId: Int
    ) {
        RatingOrderRedesignFragment.newInstance(
            orderId
        ).show(childFragmentManager, "RatingOrderRedesign")
    }

    private fun onBackClick(view: View) {
        router.exit()
    }

    private fun onRepeatClick(view: View) {
        showRepeatOrderDialog()
    }

    fun setupCloseChip() {
        // The click listener is set on the whole chip, so a tap anywhere on it, not only on the
        // close icon, exits the screen.
        binding.deliveryType.apply {
            closeIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_chip_close)
            isCloseIconVisible = true
            isClickable = true
            setOnClickListener(::onCloseIconClick)
        }
    }

    private fun onCloseIconClick(view: View) {
        router.exit()
    }

    override fun showCancelDialog(
        orderId: Int,
        finalPrice: Float,
        contacts: String,
        isOrderCanceled: Boolean
    ) {
        // All four values are passed straight to the cancel dialog, which is shown under the child
        // fragment manager.
        CancelOrderDialog.newInstance(orderId, finalPrice, contacts, isOrderCanceled)
            .show(childFragmentManager, "cancel_order")
    }
}
