/*
 * Shows a single order on screen as a Moxy view. The presenter comes from createPresenter, set up
 * with the order id and new-order flag from the fragment arguments, and it pushes data into the
 * OrderView callbacks. Those callbacks fill the bound layout, the combined product list, the extra
 * products list, the status progress bar and the map. Clicks go back to presenter calls, to
 * dialogs whose fragment results reach the presenter, or to the router and outside activities.
 * Both map set-ups end in refreshMap, which reports to the presenter that the map is attached.
 */
package ru.obterel.android.feature.order.current

import adapters.AdditionalProductsAdapter
import adapters.OrderProductsAdapter
import adapters.RelatedProductsAdapter
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseMapFragment
import base.viewBinding
import catalog.CartModifier
import iteminfo.CartItemInfo
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.yandex.mapkit.mapview.MapView
import di.OrderComponent
import model.Order
import extensions.dpToPx
import extensions.gone
import extensions.visible
import java.util.Date
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.roundToInt
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import push.EnablePushDialog
import repeatorder.RepeatOrderDialog
import ru.cloudtips.sdk.CloudTipsSDK
import ru.cloudtips.sdk.TipsConfiguration
import ru.cloudtips.sdk.TipsData
import ru.obterel.android.AppScreens
import ru.obterel.android.CourierPositionActivity
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentOrderRemakeBinding
import ru.obterel.android.feature.order.current.dialog.cancel.CancelOrderDialog
import stoplist.StopListNewDialog
import uimodel.AdditionalProduct
import uimodel.NotificationState
import uimodel.OrderProduct
import ui.dialogs.NewUpdateHomeDialog
import utils.DateFormatter
import utils.OrderUiHelper
import utils.PriceFormatter
import utils.openAppInStore
import v4.applyInsets
import view.OrderView
import ru.obterel.android.presenter.OrderPresenter

/**
 * googleMap and mapView are assigned here but declared in BaseMapFragment, which also consumes
 * layoutId and the base setupInsets.
 */
class OrderFragmentRemake : BaseMapFragment(), OrderView {

    @InjectPresenter
    lateinit var presenter: OrderPresenter

    /**
     * Each get() yields a presenter that createPresenter configures before handing it to Moxy.
     */
    @Inject
    lateinit var presenterProvider: Provider<OrderPresenter>

    @Inject
    lateinit var router: Router

    private val binding: FragmentOrderRemakeBinding by viewBinding(FragmentOrderRemakeBinding::bind)

    /**
     * Layout resource id given to the base class; the binding delegate binds to the view inflated
     * from it.
     */
    override val layoutId: Int = 2131493018

    /**
     * requireArguments throws if the fragment has no bundle. If newInstance got a null id, neither
     * key exists, so the presenter receives Int.MIN_VALUE and false.
     */
    @ProvidePresenter
    fun createPresenter(): OrderPresenter {
        val presenter = presenterProvider.get()
        presenter.selectOrder(
            requireArguments().getInt("OrderFragmentRemake.orderId", Int.MIN_VALUE),
            requireArguments().getBoolean("OrderFragmentRemake.ARG_IS_NEW_ORDER", false),
        )
        return presenter
    }

    /**
     * Lazy delegates tie each adapter to the fragment instance, so the same adapter is reused when
     * the view is recreated; tapping a product row opens showCartItemDialog.
     */
    private val orderProductsAdapter: OrderProductsAdapter
            by lazy { OrderProductsAdapter(::showCartItemDialog) }
    private val relatedProductsAdapter: RelatedProductsAdapter
            by lazy { RelatedProductsAdapter() }
    private val additionalAdapter: AdditionalProductsAdapter
            by lazy { AdditionalProductsAdapter() }

    /**
     * Stays null unless onCreate registered it; in that case requestNotificationPermission does
     * nothing.
     */
    private var notificationPermissionLauncher: ActivityResultLauncher<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that the presenter provider and router are set
        // before anything calls createPresenter.
        getComponent(OrderComponent::class.java).inject(this)
        // registerForActivityResult has to be called before the fragment is started, so
        // registration happens here under the same conditions onResume checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !session().isGuest() && !preferences().wasPushPermissionRequested()) {
            registerPermissionLauncher()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Checked again on every resume. Once the preference records the request, the prompt is no
        // longer launched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !session().isGuest() && !preferences().wasPushPermissionRequested()) {
            requestNotificationPermission()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole toolbar acts as the close control and leaves through the router.
        binding.toolbarOrderLayout.setOnClickListener(::onCloseClick)

        binding.orderRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // ConcatAdapter shows the order's products followed by related products in one list.
        // showOrder and showRelatedProducts fill the two parts separately.
        binding.orderRecyclerView.adapter = ConcatAdapter(orderProductsAdapter, relatedProductsAdapter)

        binding.additionalRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.additionalRecyclerView.adapter = additionalAdapter

        // This call always takes the MapKit branch of setupMap.
        setupMap(true)
        binding.courierButton.setOnClickListener(::onCourierClick)

        binding.orderTipsButton.setOnClickListener(::onTipsClick)

        // Enabled each time the view is created; only disableCarArrivedButton turns it off.
        binding.btnSelfCarArrived.isEnabled = true
        binding.btnSelfCarArrived.setOnClickListener(::onArrivedClick)
        // A fresh drawable gives the status block 24dp rounded corners, converted to pixels.
        binding.orderStatusesLayout.background = GradientDrawable().apply {
            mutate()
            cornerRadius = dpToPx(24).toFloat()
            setColor(ContextCompat.getColor(requireContext(), 2131034982))
        }
    }

    /**
     * The shimmer placeholder and the main scroll alternate, and the shimmer animation runs only
     * while its layout is visible.
     */
    override fun showLoading(value: Boolean) {
        if (value) {
            binding.shimmerLayout.root.visible()
            binding.shimmerLayout.shimmer.startShimmer()
            binding.orderMainScroll.gone()
        } else {
            binding.shimmerLayout.root.gone()
            binding.shimmerLayout.shimmer.stopShimmer()
            binding.orderMainScroll.visible()
        }
    }

    override fun showMap(isShow: Boolean) {
        if (isShow) {
            binding.mapLayout.root.visible()
            binding.mapLayout.mapsContainer.visible()
            binding.mapConstraint.visible()
        } else {
            binding.mapConstraint.gone()
            binding.mapLayout.root.gone()
            binding.mapLayout.mapsContainer.gone()
        }
    }

    /**
     * Fills the header, product rows, address block and action buttons from one order. The title
     * inserts the order number through a format string resource.
     */
    override fun showOrder(
        order: Order,
        products: List<OrderProduct>,
        appRatePossible: Boolean,
    ) {
        with(binding) {
            toolbarOrderLayout.setTitleText(getString(2131821399).format(order.number))
            toolbarOrderLayout.setSubtitleText(formatDateTime(order.createdAt, order.timeZone))

            orderProductsAdapter.submitList(products)

            orderInfoText.text = OrderUiHelper.buildInfoText(requireContext(), order)
            // Hidden first so that only the self_car branch shows it again. A delivery type
            // matching no branch leaves the type title and address as they were.
            btnSelfCarArrived.gone()
            when (order.deliveryType) {
                "self" -> {
                    deliveryTypeTitle.setText(2131821443)
                    orderAddress.text = order.restaurantAddress
                }

                "delivery" -> {
                    deliveryTypeTitle.setText(2131821442)
                    if (!order.addressPostfix.isNullOrBlank()) {
                        orderAddressPostfix.visible()
                        orderAddressPostfix.text = order.addressPostfix
                    }
                    orderAddress.text = order.address
                }

                "self_car" -> {
                    btnSelfCarArrived.visible()
                    deliveryTypeTitle.setText(2131821444)
                    orderAddress.text = order.restaurantAddress
                }
            }

            orderAddressLayout.visibility = View.VISIBLE
            // The contact button appears only for a non-blank phone, and onCallClick checks the
            // phone again before dialing.
            orderTipsButton.isVisible = OrderUiHelper.isTipsAvailable(order)
            orderCancelButton.isVisible = order.isCancelable
            orderContactButton.isVisible = !order.contact?.phone.isNullOrBlank()

            // Listeners are rebound on every call, so the cancel and call handlers always capture
            // the latest order passed in.
            bindOrderButtons(order)

            // Only the delivery price is passed. A price above zero shows the paid-delivery block,
            // and anything else leaves it untouched.
            showDeliveryPrice(order.deliveryPrice, null, null, null)
        }
    }

    override fun showOrderStatus(statusTitle: String, statusId: Int, statuses: List<Order.Status>) {
        with(binding) {
            // An empty title hides the text view instead of setting empty text.
            if (statusTitle.isNotEmpty()) {
                orderStatusText.text = statusTitle
            } else {
                orderStatusText.gone()
            }
            orderStatusesLayout.visible()
            val statusIcon = OrderUiHelper.getStatusIcon(statusId)
            // A status id without an icon yields null and keeps the icon already shown.
            if (statusIcon != null) {
                orderStatusIcon.setImageResource(statusIcon)
            }
            showStatusSteps(statuses)
        }
    }

    /**
     * Draws a segmented progress bar with one equal-width view per status. Each segment has half
     * the interval as margin on both sides, so neighbours are a full interval apart.
     */
    private fun showStatusSteps(steps: List<Order.Status>) {
        val stepCorner = resources.getDimension(2131099798)
        val passedColor = ContextCompat.getColor(requireContext(), 2131034979)
        val remainColor = ContextCompat.getColor(requireContext(), 2131034986)
        val interval: Int = resources.getDimensionPixelSize(2131099784)

        // Removing the old segments first stops repeated status updates from stacking bars.
        binding.orderStatusesProgress.removeAllViews()

        // Every step up to and including the last passed one gets the highlight color
        val lastPassedIndex = steps.indexOfLast { it.isPassed }
        // Example: for passed, passed, not passed, passed, not passed, the last passed index is 3,
        // so segments 0 to 3 get passedColor, including index 2. With no passed status,
        // indexOfLast returns -1 and every segment gets remainColor.
        steps.forEachIndexed { index, _ ->
            binding.orderStatusesProgress.addView(View(binding.orderStatusesProgress.context).apply {
                // Zero width with weight 1 splits the row equally among the steps.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    interval.let {
                        marginStart = it / 2
                        marginEnd = it / 2
                    }
                    weight = 1f
                }
                background = GradientDrawable().apply {
                    mutate()
                    cornerRadius = stepCorner
                    setColor(if (index <= lastPassedIndex) passedColor else remainColor)
                }
            })
        }
    }

    /**
     * Left empty, so a delivery type change causes no change on this screen.
     */
    override fun onDeliveryTypeChanged(deliveryType: String) {
    }

    /**
     * Reached only through getMapAsync in the Google branch of setupMap. It stores the map, moves
     * the camera to fixed coordinates at zoom 3, hides zoom, toolbar and compass controls, then
     * notifies the presenter.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        val initialMapLocation = LatLng(62.74385609379468, 89.73091140389441)
        val coordZoom = 3f
        this.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(initialMapLocation, coordZoom))

        this.googleMap!!.uiSettings.apply {
            isZoomControlsEnabled = false
            isMapToolbarEnabled = false
            isCompassEnabled = false
        }

        refreshMap()
    }

    /**
     * The Google branch puts a SupportMapFragment into flMapFrameBase and waits for onMapReady.
     * The MapKit branch adds a MapView to the container found through the activity, turns off
     * rotate and scroll gestures and notifies the presenter at once.
     */
    fun setupMap(useYandexMap: Boolean) {
        if (!useYandexMap) {
            val mapFragment: SupportMapFragment = SupportMapFragment.newInstance()
            childFragmentManager
                .beginTransaction()
                .replace(R.id.flMapFrameBase, mapFragment)
                .commit()

            mapFragment.getMapAsync(this)
        } else {
            mapView = MapView(requireContext())
            requireActivity().findViewById<FrameLayout>(R.id.flMapFrameBase)
                .addView(mapView)
            mapView!!.map.isRotateGesturesEnabled = false
            mapView!!.map.isScrollGesturesEnabled = false
            refreshMap()
        }
    }

    /**
     * Both map paths end here; the only effect is presenter.markAttached.
     */
    private fun refreshMap() {
        presenter.markAttached()
    }

    override fun showRelatedProducts(products: List<OrderProduct>) {
        relatedProductsAdapter.submitList(products)
    }

    /**
     * Total and products price always come from the order. Bonuses and the discount row depend on
     * the extra arguments.
     */
    override fun showPrices(allDiscount: Float?, bonusesGained: Float?, order: Order) {
        with(binding) {
            totalPrice.text = PriceFormatter.format(order.totalPrice)
            productsPrice.text = PriceFormatter.format(order.productsPrice)

            showBonuses(bonusesGained)

            // A null or zero discount hides the discount value and its title; because -0.0f equals
            // 0.0f, it is hidden too. Any other value, e.g. 150f, is formatted into the sale text.
            allDiscount?.takeIf { it != 0.0f }?.let {
                sale.text = PriceFormatter.format(it)
            } ?: run {
                sale.gone()
                titleSale.gone()
            }
        }
    }

    override fun disableCarArrivedButton() {
        binding.btnSelfCarArrived.isEnabled = false
    }

    /**
     * Builds the tips SDK configuration from the presenter's tips info and starts it on the host
     * activity. The cast throws if that activity is not an AppCompatActivity.
     */
    override fun startCloudTips(info: Order.TipsInfo) {
        val tipsData = TipsData(info.phone, info.userName, info.partnerId)
        val config = TipsConfiguration(tipsData, false)
        val cloudTipsSDK = CloudTipsSDK.getInstance()
        cloudTipsSDK.start(config, requireActivity() as AppCompatActivity, 999)
    }

    /**
     * Shown on the activity's fragment manager, not the child manager used by the other dialogs
     * here.
     */
    override fun showStopList(stopList: List<StopListNewDialog.StopItem>) {
        StopListNewDialog.create(stopList, false)
            .show(requireActivity().supportFragmentManager, "StopListNewDialog.TAG")
    }

    override fun showAdditionalProducts(products: List<AdditionalProduct>) {
        // An empty list hides the recycler instead of submitting nothing.
        if (products.isNotEmpty()) {
            additionalAdapter.submitList(products)
        } else {
            binding.additionalRecyclerView.gone()
        }
    }

    override fun showEnablePushDialog() {
        EnablePushDialog.newInstance().show(childFragmentManager, "enable_push_dialog")
    }

    override fun closeOrderScreen() {
        router.exit()
    }

    /**
     * Each known state sets icon, text and button action. Any other state hides the whole banner.
     */
    override fun showNotification(state: NotificationState) {
        with(binding) {
            when (state) {
                // The rate button marks the app as rated in the preferences and then opens the
                // store.
                NotificationState.RateApp -> {
                    notification.visible()
                    notificationIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), 2131165665))
                    notificationText.text = getText(2131821362)
                    notificationButton.text = getString(2131821358)
                    notificationButton.setOnClickListener(::onRateAppClick)
                }

                // The update button tells the presenter to dismiss the banner and then opens the
                // store without marking a rating.
                NotificationState.UpdateApp -> {
                    notification.visible()
                    notificationIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), 2131165666))
                    notificationIcon.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(requireContext(), 2131034768))
                    notificationText.text = getText(2131821754)
                    notificationButton.text = getString(2131821752)
                    notificationButton.setOnClickListener(::onDismissNotificationClick)
                }

                else -> notification.gone()

            }

        }
    }

    /**
     * The listener is registered before the dialog is shown, so its result is delivered to
     * onUpdateDialogResult. Its lifecycle owner is the fragment itself, not its view.
     */
    override fun showUpdateDialog() {
        childFragmentManager.setFragmentResultListener(
            "NewUpdateHomeDialog.REQUEST_KEY",
            this,
            this::onUpdateDialogResult,
        )
        NewUpdateHomeDialog.newInstance("OrderFragmentRemake")
            .show(childFragmentManager, "NewUpdateHomeDialog")
    }

    /**
     * Only a true result opens the store; a missing key reads as false and does nothing.
     */
    private fun onUpdateDialogResult(requestKey: String, result: Bundle) {
        val isShouldNavigateHome = result.getBoolean("NewUpdateHomeDialog.RESULT_KEY")
        if (isShouldNavigateHome) {
            openStorePage(false)
        }
    }

    private fun onCloseClick(view: View) {
        router.exit()
    }

    private fun onCourierClick(view: View) {
        openCourierPosition()
    }

    private fun onTipsClick(view: View) {
        presenter.requestTips()
    }

    private fun onArrivedClick(view: View) {
        presenter.sendSelfCarArrived()
    }

    /**
     * Each lambda captures the order passed in, so a later showOrder replaces both handlers with
     * ones for the new order.
     */
    private fun bindOrderButtons(order: Order) {
        binding.orderCancelButton.setOnClickListener { view -> onCancelOrderClick(order, view) }
        binding.orderContactButton.setOnClickListener { view -> onCallClick(order, view) }
    }

    /**
     * A missing phone is passed to the dialog as an empty string.
     */
    private fun onCancelOrderClick(order: Order, view: View) {
        val phone = order.contact?.phone ?: ""

        val fragment: DialogFragment = CancelOrderDialog.newInstance(order.id, order.totalPrice, phone, isOrderCanceled = false)

        fragment.show(childFragmentManager, "cancel_order")
        // A cancelled order is loaded again at once, so the screen shows it.
        childFragmentManager.setFragmentResultListener("cancel_order", viewLifecycleOwner) { _, _ -> presenter.startTimer() }
    }

    /**
     * Returns silently for a missing or blank phone.
     */
    private fun onCallClick(order: Order, view: View) {
        val phone = order.contact?.phone
            ?.takeIf { !it.isBlank() }
            ?: return

        val uri = "tel:$phone"
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. On API 23 and later, the intent is pinned to the default dialer's package.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(uri))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val telecomManager = requireContext().getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            intent.setPackage(telecomManager.defaultDialerPackage)
        }
        startActivity(intent)
    }

    /**
     * Attached to the contact button only in repeat-order state. The result listener under the
     * same key routes the dialog's answer to onRepeatOrderResult.
     */
    private fun onRepeatOrderClick(view: View) {
        RepeatOrderDialog.newInstance().show(childFragmentManager, "repeat_order")
        childFragmentManager.setFragmentResultListener(
            "repeat_order",
            viewLifecycleOwner,
            ::onRepeatOrderResult
        )
    }

    /**
     * Only the value 1 asks the presenter to repeat the order. A bundle without the key reads as 2
     * and is ignored, as is any other request key.
     */
    private fun onRepeatOrderResult(requestKey: String, bundle: Bundle) {
        if (requestKey != "repeat_order") return
        if (bundle.getInt("repeat_order", 2) == 1) {
            presenter.repeatOrder(true)
        }
    }

    private fun onDismissNotificationClick(view: View) {
        presenter.dismissNotification()
        openStorePage(false)
    }

    private fun onRateAppClick(view: View) {
        openStorePage(true)
    }

    /**
     * Only the rate path records the rating in the preferences. Every path opens the store through
     * openAppInStore.
     */
    private fun openStorePage(isRateTheApp: Boolean) {
        if (isRateTheApp) preferences().markAppRated()

        openAppInStore(requireContext())
    }

    private fun formatDateTime(date: Date?, timeZone: String?): String =
        DateFormatter.format(DateFormatter.Pattern.DATE_FULL_DATE_WITH_TIME, date, timeZone)

    private fun openCourierPosition() {
        CourierPositionActivity.start(requireContext(), presenter.getOrderNumber())
    }

    /**
     * The rounded value both selects the plural form and fills it in; e.g. 12.6 becomes 13. A
     * positive value under 0.5, such as 0.3, still shows, as 0. Null, zero or negative values hide
     * the value and its title.
     */
    private fun showBonuses(bonusesGained: Float?) {
        if (bonusesGained != null && bonusesGained > 0) {
            binding.bonusesGained.text = resources.getQuantityString(
                2131689472,
                bonusesGained.roundToInt(),
                bonusesGained.roundToInt()
            )
        } else {
            binding.bonusesGained.gone()
            binding.titleBonusesGained.gone()
        }
    }

    /**
     * Only deliveryPrice is used here; the other three parameters have no effect in this view.
     */
    override fun showDeliveryPrice(deliveryPrice: Float?, regionPrice: Float?, terms: String?, condition: String?) {
        if (deliveryPrice != null && deliveryPrice > 0) {
            binding.cntrPaidDelivery.visible()
            binding.paidDeliveryPrice.text = PriceFormatter.format(deliveryPrice)
        }
    }

    private fun showCartItemDialog(product: OrderProduct) {
        // Only the id, amount and group of each modifier are carried into the cart item arguments.
        val cartModifiers = product.modifiers.map { item ->
            CartModifier(item.id, item.amount, item.groupId)
        }

        // Kept as names so they can be filtered below; only names that parse as integers survive,
        // so "12" and "soup" give [12].
        val categoryNames = product.categories.map { category ->
            category.name
        }

        // The cart item gets the dish id and only the ids of the modifiers. The amount and group
        // copied above are dropped when mapping to modifiers.CartModifier.
        val item = CartItemInfo(product.dishId, cartModifiers.map { modifiers.CartModifier(it.id) }, false, categoryNames.mapNotNull { it.toIntOrNull() }, true)
        // Opened on the child fragment manager with an empty tag.
        AppScreens.cartItemDialog(item, AppScreens.SEARCH_DISH_DIALOG).show(childFragmentManager, "")
    }

    private fun requestNotificationPermission() {
        notificationPermissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun registerPermissionLauncher() {
        notificationPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted ->
            onNotificationPermissionResult(isGranted)
        }
    }

    /**
     * Both outcomes record that the request was made, so onResume stops asking. Only a denial is
     * passed on to the presenter.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            preferences().savePushPermissionRequested(true)
            return
        }
        preferences().savePushPermissionRequested(true)
        presenter.onPushPermissionResult(isGranted)
    }

    /**
     * Hides the live-order parts and turns the contact button into a repeat-order button. Its
     * listener replaces the call handler from bindOrderButtons until the next showOrder sets it
     * back.
     */
    override fun showRepeatOrderState() {
        with(binding) {
            orderStatusText.gone()
            titleBonusesGained.gone()
            bonusesGained.gone()
            orderCancelButton.gone()
            orderStatusesLayout.gone()
            mapConstraint.gone()
            orderTipsButton.gone()
            orderContactButton.visible()
            titleCancelOrder.visible()
            orderContactButton.text = getString(2131821408)
            orderContactButton.setOnClickListener(::onRepeatOrderClick)
        }
    }

    /**
     * Hides the whole scroll, so only the removed message stays.
     */
    override fun showOrderRemoved() {
        binding.orderMainScroll.gone()
        binding.orderRemovedText.visible()
    }

    override fun setArrivalWarningVisible(visible: Boolean) {
        binding.courierStaleWarning.isVisible = visible
    }

    override fun openCart() {
        router.newRootScreen(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_CART))
    }

    /**
     * Only the non-null car number and car info go into the dialog, one per line.
     */
    override fun showSelfCarInfo(orderId: Int, selfCar: Order.SelfCar) {
        showInfoDialog(listOfNotNull(selfCar.carNumber, selfCar.carInfo))
    }

    override fun showPaymentInfo(orderId: Int, data: List<String>) {
        showInfoDialog(data)
    }

    /**
     * The lines are joined with newlines into one message, and OK just closes the dialog.
     */
    private fun showInfoDialog(lines: List<String>) {
        AlertDialog.Builder(requireContext())
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Insets for the scroll, toolbar and shimmer are applied after the base class's own, each with
     * an empty block.
     */
    override fun setupInsets() {
        super.setupInsets()

        applyInsets(binding.orderMainScroll) { }
        applyInsets(binding.toolbarOrderLayout) { }
        applyInsets(binding.shimmerLayout.root) { }
    }

    companion object {
        /**
         * With a null orderId neither key is stored, so createPresenter falls back to
         * Int.MIN_VALUE and false even if isNewOrder was true.
         */
        fun newInstance(orderId: Int?, isNewOrder: Boolean): OrderFragmentRemake {
            val args = Bundle()
            orderId?.let {
                args.putBoolean("OrderFragmentRemake.ARG_IS_NEW_ORDER", isNewOrder)
                args.putInt("OrderFragmentRemake.orderId", it)
            }

            return OrderFragmentRemake().apply {
                arguments = args
            }
        }
    }
}
