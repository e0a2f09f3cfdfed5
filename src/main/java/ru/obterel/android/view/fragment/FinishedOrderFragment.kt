/*
 * Shows one finished order (number, date, delivery or pickup address, cancelled or success status,
 * products and prices) and lets the user rate it or order it again. A Moxy presenter is built in
 * providePresenter from the "order_id" and "from_cancel_dialog" arguments that newInstance stores,
 * and it drives the screen through the FinishedOrderView callbacks. A repeat request goes from the
 * repeat button to RepeatOrderDialog, then through the "repeat_order" fragment result to
 * presenter.repeatOrder(true). The presenter may then call showStopList, where accepting calls
 * repeatOrder(false, true), or showRepeatSuccess, which resets navigation to the cart.
 */
package ru.obterel.android.view.fragment

import adapter.OrderProductsAdapter
import analytics.AnalyticsTracker
import analytics.AnalyticsEvent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.viewBinding
import dev.chrisbanes.insetter.applyInsetter
import di.AppComponent
import repeatorder.RepeatOrderDialog
import gh.ColorPalette
import utils.PriceFormatter
import uimodel.OrderProduct
import items.StopListItem
import items.StopListItemType
import model.ExcludedItem
import model.Order
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.FinishedOrderView
import ru.obterel.android.AppScreens
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentFinishedOrderBinding
import ru.obterel.android.presenter.FinishedOrderPresenter
import ru.obterel.android.MainActivity
import ru.obterel.android.view.dialog.CancelOrderDialog
import ru.obterel.android.view.dialog.StopListDialog
import navigation.Router
import ui.ViewUtils
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import javax.inject.Inject
import javax.inject.Provider

class FinishedOrderFragment : BaseFragment(), FinishedOrderView {
    private val binding by viewBinding(FragmentFinishedOrderBinding::bind)
    /**
     * Held weakly, so this field by itself does not keep the stop-list dialog alive; it is set in
     * showStopList and cleared when the user declines.
     */
    private var stopListDialogRef: WeakReference<StopListDialog>? = null
    private var orderArguments: Bundle? = null

    @Inject
    lateinit var colorPalette: ColorPalette

    /**
     * Both Router fields are injected with the same type; appRouter handles exit and root resets,
     * while router serves only the title click in setupListeners.
     */
    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var router: Router

    /**
     * Assigned in onViewCreated; showOrder dereferences it with !!, so the presenter must not call
     * showOrder before the view exists.
     */
    private var recyclerView: RecyclerView? = null

    private var productAdapter: OrderProductsAdapter? = null

    @InjectPresenter
    lateinit var presenter: FinishedOrderPresenter

    @Inject
    lateinit var presenterProvider: Provider<FinishedOrderPresenter>

    override val layoutId: Int = R.layout.fragment_finished_order

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
        // Injection runs before super.onCreate, so the lateinit fields, including
        // presenterProvider used by providePresenter, are set before the base class's own creation
        // work.
        getComponent(AppComponent::class.java).inject(this)
        orderArguments = arguments
        super.onCreate(savedInstanceState)
    }

    // Capitalizes the first letter of every word of the formatted date
    private fun formatDate(date: Date?, pattern: String): String {
        // A null date yields an empty date line.
        date ?: return ""
        // Uses the device's default locale, so month names follow the system language.
        val formatter = SimpleDateFormat(pattern)
        val formattedDate = formatter.format(date)
        // Splits on single spaces, so with "dd MMMM yyyy, HH:mm" the parts are the day, the month
        // name, "yyyy," and the time; only the month name changes, since digits have no case.
        return formattedDate.split(" ").joinToString(" ") {
            it.replaceFirstChar { charToUpper ->
                charToUpper.uppercase()
            }
        }
    }

    override fun showCancelDialog(orderId: Int, price: Float, contacts: String, fromDialog: Boolean) {
        val dialog = CancelOrderDialog.newInstance(orderId, price, contacts, fromDialog)
        dialog.show(childFragmentManager, "cancel_order")
    }

    /**
     * Example: originalPrice 1000 and finalPrice 900 show a total of 1000 for an active order and
     * 900 for a cancelled one.
     */
    private fun getPriceValue(order: Order): Float {
        return if (order.isCancelled) {
            order.finalPrice
        } else {
            order.originalPrice
        }
    }

    private fun bindPrices(order: Order) {
        // Both breakdown rows are hidden only when the prices match and there is no delivery
        // price.
        if (order.finalPrice == order.originalPrice && order.deliveryPrice == null) {
            ViewUtils.hide(binding.priceLayout)
            ViewUtils.hide(binding.deliveryPriceLayout)
        } else {
            // With a zero discount, neither row is touched here, so they keep whatever visibility
            // the layout already gives them.
            if (order.discount != 0f) {
                ViewUtils.show(binding.priceLayout)
                ViewUtils.show(binding.deliveryPriceLayout)
                binding.priceValue.text = PriceFormatter.format(order.finalPrice)
                // A missing delivery price is shown as 0.
                binding.deliveryPriceValue.text = PriceFormatter.format(order.deliveryPrice ?: 0f)
            }
        }
        // The total row is shown in every case.
        binding.totalValue.isVisible = true
        binding.totalValue.text = PriceFormatter.format(getPriceValue(order))
        binding.totalLayout.isVisible = true
    }

    override fun showOrder(order: Order, products: List<OrderProduct>) {
        // toolbar
        binding.titleOrder.text = String.format(
            "%s %s",
            resources.getString(R.string.toolbar_title_finished_order),
            order.number
        )

        // subtitle date
        val formattedDate = formatDate(
            order.date,
            "dd MMMM yyyy, HH:mm"
        )
        binding.dateText.text = formattedDate

        binding.statusContainer.isVisible = true

        // The rate button is only ever shown here and never hidden, so an order that cannot be
        // rated keeps the layout's default visibility.
        if (order.canRate() && !order.isRated) {
            ViewUtils.show(binding.rating)
            binding.rating.setOnClickListener {
                AnalyticsTracker.track(
                    javaClass.simpleName,
                    AnalyticsEvent.RATE_ORDER
                )
                presenter.showRatingDialog()
            }
        }

        // order address
        when (order.deliveryType) {
            "delivery" -> {
                binding.deliveryTypeText.text = resources.getString(R.string.cart_delivery_on_address)
                binding.addressText.text = order.address
                order.addressPostfix?.let {
                    // The postfix row appears only for a non-null, non-empty postfix.
                    if (it.isNotEmpty()) {
                        ViewUtils.show(binding.orderAddressPostfix)
                        binding.orderAddressPostfix.text = order.addressPostfix
                    }
                }
            }
            "self" -> {
                binding.deliveryTypeText.text = resources.getString(R.string.order_pickup_from_address)
                binding.addressText.text = order.restaurantAddress
            }
            "self_car" -> {
                binding.deliveryTypeText.text = resources.getString(R.string.order_pickup_car)
                binding.addressText.text = order.restaurantAddress
            }
        }
        binding.detailsContainer.isVisible = true

        // status
        if (order.isCancelled) {
            binding.statusText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_order_status_cancel,
                0,
                0,
                0
            )
            binding.statusText.text = getString(R.string.order_status_cancel)
            binding.statusText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_red
                )
            )
            binding.statusContainer.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.color_red_30
            )
        } else {
            binding.statusText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_order_status_success,
                0,
                0,
                0
            )
            binding.statusText.text = getString(R.string.order_status_success)
            binding.statusText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_green
                )
            )
            binding.statusContainer.backgroundTintList = ContextCompat.getColorStateList(
                requireContext(), R.color.color_green_30
            )
        }

        binding.statusText.isVisible = true

        // order products
        productAdapter = OrderProductsAdapter(products)
        // Each showOrder call replaces the adapter with a new one built from the given list.
        recyclerView!!.adapter = productAdapter

        binding.summaryLayout.isVisible = true
        binding.productsList.isVisible = true

        bindPrices(order)

        binding.repeatButton.setOnClickListener {
            showRepeatOrderDialog()
        }
        binding.orderButtonsLayout.isVisible = true
    }

    private fun showRepeatOrderDialog() {
        RepeatOrderDialog.newInstance()
            .show(childFragmentManager, "repeat_order")

        // Registered right after show on every tap; a new listener for the same key replaces the
        // old one, and with this fragment as lifecycle owner, results arrive only while it is at
        // least STARTED.
        childFragmentManager.setFragmentResultListener(
            "repeat_order",
            this
        ) { requestKey, bundle ->
            if (requestKey == "repeat_order") {
                // A missing value defaults to 2, and only 1 triggers repeatOrder(true); every
                // other value is ignored.
                when (bundle.getInt("repeat_order", 2)) {
                    1 -> {
                        presenter.repeatOrder(true)
                    }
                    else -> {}
                }
            }
        }
    }

    override fun showStopList(stopList: List<ExcludedItem>) {
        // Every excluded item is marked STOP, whatever it contains.
        val stopListItems = stopList.map {
            StopListItem(
                id = it.id,
                name = it.name,
                count = it.count,
                type = StopListItemType.STOP // the cart leaves out what is out of stock
            )
        }
        val dialog = StopListDialog.newInstance(
            message = getString(R.string.stop_list_dialog_message),
            items = stopListItems,
            negative = getString(R.string.ingredient_agreement_cancel),
            positive = getString(R.string.ingredient_agreement_confirm)
        )
        stopListDialogRef = WeakReference(dialog)
        // Accepting repeats the order again with the second flag set and leaves the dialog open
        // here; declining drops the reference, resets navigation to the main screen and dismisses.
        dialog.setOnResultListener { acceptStop ->
            if (acceptStop) {
                presenter.repeatOrder(false, true)
            } else {
                stopListDialogRef = null
                appRouter.newRootScreen(AppScreens.toMain())
                dialog.dismiss()
            }
        }
        dialog.show(childFragmentManager, "StopListDialog")
    }

    private fun setupListeners() {
        binding.titleOrder.setOnClickListener {
            router.exit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = binding.productsList
        // Must be set before showOrder assigns an adapter, or the list has no layout manager.
        recyclerView!!.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        setupListeners()
    }

    /**
     * The scroll and button areas get bottom padding for the navigation bar; the title gets top
     * padding for the status bar.
     */
    override fun applyInsets() {
        super.applyInsets()
        binding.orderMainScroll.applyInsetter {
            type(navigationBars = true) { padding() }
        }
        binding.orderButtonsLayout.applyInsetter {
            type(navigationBars = true) { padding() }
        }
        binding.titleOrder.applyInsetter {
            type(statusBars = true) { padding() }
        }
    }

    /**
     * requireArguments throws if the fragment was created without arguments, so instances should
     * come from newInstance; a missing "order_id" reads as 0.
     */
    @ProvidePresenter
    fun providePresenter(): FinishedOrderPresenter {
        val presenter = presenterProvider.get()
        presenter.setOrderArguments(
            requireArguments().getInt("order_id"),
            requireArguments().getBoolean("from_cancel_dialog", false)
        )
        return presenter
    }

    fun navigateBack() {
        appRouter.exit()
    }

    override fun setLoading(show: Boolean) {
        if (show) {
            binding.loadingLayout.loadingView.visibility = View.VISIBLE
        } else {
            binding.loadingLayout.loadingView.visibility = View.GONE
        }
    }

    override fun showRepeatSuccess() {
        // Replaces the whole back stack with the navigation screen and the SHOW_CART action.
        appRouter.newRootScreen(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_CART))
    }

    override fun showRatingDialog(orderId: Int) {
        RatingOrderRedesignFragment
            .newInstance(orderId)
            .show(childFragmentManager, "RatingOrderRedesign")
    }

    companion object {
        private val TAG = "mTAG ${FinishedOrderFragment::class.java.simpleName}"
        /**
         * The bundle keys here must match the keys read in providePresenter.
         */
        fun newInstance(orderId: Int, fromCancelDialog: Boolean) =
            FinishedOrderFragment().apply {
                arguments =
                    bundleOf(
                        "order_id" to orderId,
                        "from_cancel_dialog" to fromCancelDialog
                    )
            }

    }

}
