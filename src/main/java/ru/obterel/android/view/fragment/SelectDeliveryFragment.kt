/*
 * Shows a map screen where the user picks a delivery address or a pickup point and sends the
 * choices to SelectDeliveryPresenter, which calls back through SelectDeliveryView to update the
 * map and controls. Camera movement on the map reports coordinates to the presenter, and
 * moveCameraTo detaches that listener while it moves the camera itself. Delivery-type radio
 * buttons, the address bubble, the loading shimmer and the confirm button change state according
 * to those presenter callbacks. Location permission is checked or requested, and a granted
 * permission leads to presenter.detectCurrentLocation. Fragment results from the search dialog and
 * from the city screen also go back to the presenter.
 */
package ru.obterel.android.view.fragment

import di.AppComponent
import ag.ChooseCardInjector
import ag.FragmentInjector
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import navigation.Router
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraCallback
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.mapview.MapView
import com.yandex.runtime.image.ImageProvider
import com.yandex.runtime.ui_view.ViewProvider
import dev.chrisbanes.insetter.applyInsetter
import formatting.PriceFormatter
import hh.Analytics
import hh.AnalyticsEvent
import extensions.dpToPx
import extensions.hide
import extensions.isNightMode
import extensions.show
import javax.inject.Inject
import view.SelectDeliveryView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.DeliveryType
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.select_city.SelectDeliveryPresenter
import ru.obterel.android.view.dialog.select_delivery.SelectDeliverySearchDialog
import base.BaseFragment
import base.viewBinding
import uh.Dimensions
import ru.obterel.android.AppScreens
import ru.obterel.android.databinding.DeliveryTypeItemBinding
import ru.obterel.android.databinding.FragmentSelectDeliveryBinding
import address.CoordinatesHolder
import address.DeliveryAddress
import permission.LocationDenialDialog
import java.util.Locale

/**
 * Фрагмент выбора адреса доставки
 * */
class SelectDeliveryFragment : BaseFragment(), SelectDeliveryView {

    /**
     * View binding; it is read only between view creation and destruction, which is why the camera
     * listener checks that the view is attached first.
     */
    private val binding by viewBinding(FragmentSelectDeliveryBinding::bind)

    /**
     * Filled by dependency injection in onCreate and then returned as is by createPresenter.
     */
    @Inject
    @InjectPresenter
    lateinit var presenter: SelectDeliveryPresenter

    /**
     * Used to leave this screen and to open the city screen; navigateBack uses appRouter instead
     * when back navigation is not allowed.
     */
    @Inject
    lateinit var router: Router

    @Inject
    lateinit var appRouter: Router

    /**
     * Assigned only in initMap, so every method that can run before onViewCreated checks
     * isInitialized first.
     */
    private lateinit var mapView: MapView

    /**
     * Stays null until onCreate registers it, so requestLocationPermission does nothing before
     * then.
     */
    private var requestPermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Every camera change sends the target to onLocationChanged, whatever its reason. Only user
     * gestures shrink the marker to 0.8 and, once the gesture finishes, call onMapMoved and
     * restore scale 1. Programmatic or other moves return early after the first call.
     */
    private val cameraListener =
        CameraListener { _, cameraPosition, cameraUpdateReason, finished ->
            presenter.onLocationChanged(
                cameraPosition.target.latitude,
                cameraPosition.target.longitude,
            )

            if (view?.isAttachedToWindow == true) {
                if (cameraUpdateReason == CameraUpdateReason.GESTURES) {
                    binding.marker.scaleX = 0.8f
                    binding.marker.scaleY = 0.8f
                } else {
                    return@CameraListener
                }
                if (finished) {
                    presenter.onMapMoved(cameraPosition.target.latitude, cameraPosition.target.longitude)
                    binding.marker.scaleX = 1f
                    binding.marker.scaleY = 1f
                }
            }
        }

    /**
     * Handles taps on placemarks created by setMapObjects. It returns false, so the tap counts as
     * not handled, when userData is not a DeliveryAddress. Otherwise it centres the camera on the
     * address at zoom 15 and selects that address.
     */
    private val mapObjectTapListener = MapObjectTapListener { mapObject, _ ->
        val address = mapObject.userData as? DeliveryAddress ?: return@MapObjectTapListener false
        val point = Point(address.lat, address.lng)
        mapView.map.move(
            CameraPosition(point, 15f, 0f, 0f),
            Animation(Animation.Type.SMOOTH, 0.5f),
            null
        )
        presenter.onAddressSelected(address)
        true
    }

    /**
     * Отображение сообщения об ошибке зоны доставки
     * */
    override fun showAddressError(error: Boolean) {
        // The error branch sets the bubble, marker and button state in full. The false branch only
        // restores the marker image and tints and leaves bubble visibility and the button to the
        // caller, as setMapState does.
        if (error) {
            binding.bubble.root.show()
            binding.bubble.bubbleMapSubtitle.hide()
            binding.marker.setImageResource(R.drawable.ic_map_marker_error)
            binding.bubble.bubbleMapTitle.text = getString(R.string.address_not_in_delivery_area)
            binding.bubble.bubbleMapBackground.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.color_red_dark3)
            binding.bubble.bubbleMapIcon.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.color_red_dark3)
            binding.addressButton.isEnabled = false
            binding.layoutShimmer.hide()
            binding.markerLoading.hide()
        } else {
            binding.marker.setImageResource(R.drawable.ic_map_marker_remake)
            binding.bubble.bubbleMapBackground.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.mono_800)
            binding.bubble.bubbleMapIcon.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.mono_800)
        }
    }

    /**
     * Отображение названия выбранного города
     * */
    override fun showCityName(name: String) {
        binding.navigationCity.text = name
    }

    /**
     * Отображение возможных способов возможной доставки
     * */
    override fun showDeliveryTypes(types: List<DeliveryType>, current: DeliveryType) {
        // The listener is cleared before the group is rebuilt, so checking the current type here
        // does not report a selection to the presenter.
        updateMarkerVisibility(current)
        binding.deliveryTypeGroup.isVisible = true
        binding.deliveryTypeGroup.removeAllViews()
        binding.deliveryTypeGroup.setOnCheckedChangeListener(null)

        // A SELF_CAR or UNDEFINED entry ends the loop, so no entry after it becomes a button.
        for ((index, type) in types.withIndex()) {
            if (type == DeliveryType.SELF_CAR) {
                break
            }

            if (type == DeliveryType.UNDEFINED) {
                break
            }

            val button = DeliveryTypeItemBinding.inflate(
                LayoutInflater.from(binding.deliveryTypeGroup.context),
                binding.deliveryTypeGroup,
                false
            )
            // Any type other than DELIVERY or SELF gets an empty label.
            button.root.text = when (type) {
                DeliveryType.DELIVERY -> getString(R.string.type_delivery)
                DeliveryType.SELF -> getString(R.string.type_self)
                else -> ""
            }
            button.root.layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                // Outer edges get 24 and inner edges 8. With three types the margins are
                // (24,24,8,24), (8,24,8,24) and (8,24,24,24). With one type, index 0 is also
                // size-1, and the first branch gives (24,24,8,24).
                when (index) {
                    0 -> setMargins(24, 24, 8, 24)
                    types.size - 1 -> setMargins(8, 24, 24, 24)
                    else -> setMargins(8, 24, 8, 24)
                }
            }
            // The tag holds the DeliveryType, and the checked listener reads it back to find which
            // type was picked.
            button.root.tag = type
            if (type == current) {
                button.root.isChecked = true
            }
            binding.deliveryTypeGroup.addView(button.root)
        }

        // The listener is attached only after every button exists, so only later user changes
        // reach onDeliveryTypeSelected.
        binding.deliveryTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            val checkedRadioButton = binding.deliveryTypeGroup.findViewById<View>(checkedId)
            val type = checkedRadioButton.tag as DeliveryType

            presenter.onDeliveryTypeSelected(type)
        }
        binding.deliveryTypeGroup.refresh()
    }

    override val layoutId: Int = R.layout.fragment_select_delivery

    override fun showSearchDialog(deliveryType: Int, cityId: Int, coordinates: CoordinatesHolder) {
        SelectDeliverySearchDialog.newInstance(deliveryType, cityId, coordinates).show(
            childFragmentManager, "dialogSelectDeliverySearch",
        )
    }

    override fun setupNavigationInsets() {
        super.setupNavigationInsets()
        // The top bar takes status-bar padding and the confirm button takes navigation-bar
        // padding, so neither is drawn under the system bars.
        binding.navigationLayout.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
        binding.addressButton.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
    }

    override fun setMapState(isLoading: Boolean, isNavigationDetails: Boolean) {

        // Resets the marker and tint from any earlier error before the loading state is applied.
        showAddressError(false)
        if (isLoading) {
            binding.addressField.setText("")
            binding.addressDetails.setText("")
            binding.layoutShimmer.startShimmer()
        } else {
            binding.layoutShimmer.stopShimmer()
        }
        binding.bubble.root.hide()
        binding.layoutShimmer.isVisible = isLoading
        binding.markerLoading.isVisible = isLoading
        // The button is enabled only when neither flag is set. For example, isLoading false with
        // isNavigationDetails true still disables it.
        binding.addressButton.isEnabled = !isNavigationDetails && !isLoading
    }

    override fun navigateToCitySelection(cityId: Int?) {
        // The result listener is registered before navigating, so the Int city id returned by the
        // city screen reaches selectCity.
        router.setResultListener("ru.goulash.sytyikorol.bundle.CITY_ID") { result ->
            presenter.selectCity(result as Int)
        }
        router.navigateTo(AppScreens.cityScreen(cityId))
    }

    /**
     * Перемещение камеры карты к заданной точке
     * */
    override fun moveCameraTo(latitude: Double, longitude: Double, zoom: Float?) {
        // NaN coordinates are ignored, and so is any call made before initMap has run.
        if (latitude.isNaN() || longitude.isNaN()) return
        if (::mapView.isInitialized.not()) return
        // A null zoom keeps the current zoom. Tilt and azimuth are always reset to 0.
        val zoomValue = zoom ?: mapView.map.cameraPosition.zoom
        val point = Point(latitude, longitude)
        // The camera listener is detached for the animated move, so onLocationChanged does not
        // fire during it. The completion callback attaches it again.
        mapView.map.removeCameraListener(cameraListener)
        mapView.map.move(
            CameraPosition(point, zoomValue, 0f, 0f),
            Animation(Animation.Type.SMOOTH, 0.5f),
            CameraCallback {
                mapView.map.addCameraListener(cameraListener)
            }
        )
    }

    /**
     * Обновление видимости маркера
     * */
    override fun updateMarkerVisibility(current: DeliveryType) {
        // Any type other than DELIVERY hides the bubble and loading marker and enables
        // confirmation, since no map point is needed.
        if (current != DeliveryType.DELIVERY) {
            binding.bubble.root.hide()
            binding.markerLoading.hide()
            binding.addressButton.isEnabled = true
        }
        binding.marker.isVisible = current == DeliveryType.DELIVERY
        // Map objects are cleared only for DELIVERY, and only after the map exists. Pickup markers
        // are kept for the other types.
        if (!::mapView.isInitialized ||
            current != DeliveryType.DELIVERY
        ) return
        mapView.map.mapObjects.clear()
    }

    /**
     * Отображение адреса доставки
     * */
    override fun showDeliveryAddress(addressModel: DeliveryAddress) {
        // Nothing is shown while the address has no city. The bubble appears only when delivery
        // info is present.
        if (addressModel.city != null) {
            binding.addressField.setText(addressModel.street)
            binding.addressDetails.setText(addressModel.house)

            addressModel.deliveryInfo?.let { deliveryInfo ->
                binding.bubble.root.show()
                binding.bubble.bubbleMapSubtitle.show()

                deliveryInfo.deliveryMinutes.let { deliveryMinutes ->
                    if (deliveryMinutes ?: 0 > 0) {
                        binding.bubble.bubbleMapTitle.text = deliveryMinutes?.formatDeliveryTime()
                        binding.bubble.bubbleMapTitle.show()
                    } else {
                        binding.bubble.bubbleMapTitle.hide()
                    }
                }

                // A price of exactly 0 uses the free-delivery text. Any other price is formatted
                // into the paid-delivery text.
                binding.bubble.bubbleMapSubtitle.text = deliveryInfo.price.let { price ->
                    if (price == 0f) {
                        capitalizeFirst(getString(R.string.delivery_address_time_free))
                    } else {
                        capitalizeFirst(getString(R.string.delivery_address_time, PriceFormatter.format(price)))
                    }
                }
            }
        }
    }

    /**
     * Капитализация первой буквы в надписи
     * */
    private fun capitalizeFirst(string: String) =
        if (binding.bubble.bubbleMapTitle.isGone) {
            // Capitalises only when the title is hidden, so the subtitle is the top line. For
            // example, "abc" becomes "Abc". An empty string is returned unchanged.
            if (string.isNotEmpty()) {
                string[0].toString().uppercase(Locale.ROOT) + string.substring(1)
            } else {
                string
            }
        } else {
            string
        }

    override fun showCityLoading(show: Boolean) {
        // Raises the connection-error overlay's elevation so it is drawn above the map and the
        // other controls when shown.
        binding.componentConnectionError.root.elevation = 30.dpToPx()
        binding.componentConnectionError.root.isVisible = show
    }

    override fun showError(message: String?) {
        // A null message falls back to the default error text.
        Toast.makeText(requireContext(), message ?: getString(R.string.error_default), Toast.LENGTH_SHORT).show()
    }

    override fun bindRetryButton() {
        binding.componentConnectionError.retryButton.setOnClickListener {
            presenter.retryLoading()
        }
    }

    override fun showProgress(loading: Boolean) {
        binding.addressButton.setLoading(loading)
    }

    /** Проверка уровня доступа к геоданным геолокации пользователя.*/
    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(
            fragmentContext(),
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                fragmentContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED

    private fun checkLocationPermission() {
        // With permission the location is detected at once. Otherwise the launcher result
        // registered in onCreate decides what follows.
        if (hasLocationPermission()) {
            presenter.detectCurrentLocation()
        } else {
            requestLocationPermission()
        }
    }

    /** Запрос доступа к геолокации пользователя.*/
    private fun requestLocationPermission() {
        requestPermissionLauncher?.launch(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ),
        )
    }

    /**
     * Преобразование времени доставки
     * */
    private fun Int.formatDeliveryTime(): String =
        getString(R.string.catalog_delivery_time, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The components are checked in order, and only the first available one injects. This
        // happens before super.onCreate, because createPresenter returns the injected field.
        when {
            hasComponent(FragmentInjector::class.java) ->
                getComponent(FragmentInjector::class.java).inject(this)
            hasComponent(ChooseCardInjector::class.java) ->
                getComponent(ChooseCardInjector::class.java).inject(this)
            hasComponent(AppComponent::class.java) ->
                getComponent(AppComponent::class.java).inject(this)
        }

        super.onCreate(savedInstanceState)

        // MapKit is initialised here, before the map view is created in onViewCreated.
        MapKitFactory.initialize(requireActivity())

        // Receives the address chosen in the search dialog, which is shown through
        // childFragmentManager. A missing parcelable is ignored.
        childFragmentManager.setFragmentResultListener("ru.goulash.sytyikorol.request.DELIVERY_ADDRESS", this) { _, bundle ->
            val address = bundle.getParcelable<DeliveryAddress>("ru.goulash.sytyikorol.bundle.DELIVERY_ADDRESS")
            address?.let { presenter.onAddressSelected(it) }
        }

        presenter.resetFlags()

        /**
         * Обработка результата запроса прав на геоданные геолокации пользователя
         * */
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { grantResults ->
            when {
                // A grant of either, the approximate one alone included, detects the location.
                grantResults.values.any { it } ||
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) -> {
                    // If both permissions were denied and neither rationale flag is set, this
                    // branch is taken but nothing is done. Only a denial that still allows a
                    // rationale shows the denial dialog.
                    if (grantResults[Manifest.permission.ACCESS_COARSE_LOCATION] == true ||
                        grantResults[Manifest.permission.ACCESS_FINE_LOCATION] == true
                    ) {
                        presenter.detectCurrentLocation()
                    }
                }

                else -> {
                    showLocationDenialDialog()
                }
            }
        }

        /**
         * Если список городов ещё не показывался и доступа к геолокации нет, запрашиваем его
         * */
        if (arguments?.getBoolean("ru.goulash.sytyikorol.extra.CITIES_WAS_SHOWN") == false) {
            if (hasLocationPermission().not()) {
                requestLocationPermission()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The map is started only once it exists. MapKit starts before the view, and onStop stops
        // them in the reverse order.
        if (::mapView.isInitialized) {
            MapKitFactory.getInstance().onStart()
            mapView.onStart()
        }
    }

    override fun onStop() {
        if (::mapView.isInitialized) {
            mapView.onStop()
            MapKitFactory.getInstance().onStop()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.backButton.setOnClickListener { navigateBack(false) }
        // A missing or false CAN_BACK hides the back button and sets the city label's start margin
        // from Dimensions.toPx(16) in its place.
        arguments?.let { arguments ->
            if (arguments.getBoolean("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK", false).not()) {
                binding.backButton.isGone = true
                binding.navigationCity.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    marginStart = Dimensions.toPx(16)
                }
            }
        }

        binding.navigationCity.setOnClickListener {
            presenter.showCityChooser()
        }

        binding.addressField.setOnClickListener {
            presenter.showSearchDialog()
        }

        // Registers the retry listener once per view, and showCityLoading only toggles visibility.
        bindRetryButton()

        initMap()

        binding.locationButton.setOnClickListener {
            checkLocationPermission()
        }

        binding.addressButton.setOnClickListener {
            // The delivery is submitted first, and then the CONFIRM_ADDRESS event is tracked.
            presenter.submitDelivery()
            Analytics.track(requireContext(), AnalyticsEvent.CONFIRM_ADDRESS)
        }
    }

    /**
     * Предоставление презентера с учётом наличия доступа к геолокации пользователя
     * */
    @ProvidePresenter
    fun createPresenter(): SelectDeliveryPresenter {
        // Passes the presenter whether either location permission is already held when it is
        // provided.
        presenter.setNeedsLocation(hasLocationPermission())
        return presenter
    }

    /**
     * Возврат пользователя назад
     * */
    override fun navigateBack(forceBack: Boolean) {
        // Uses the same CAN_BACK flag as onViewCreated. When back is not allowed, the screen is
        // replaced by the main screen, so the user does not return here.
        if (arguments?.getBoolean("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK", false) == true) {
            router.exit()
        } else {
            appRouter.replaceScreen(AppScreens.mainScreen())
        }
    }

    /**
     * Установка маркеров адреса топочки продажи для Яндекс.Карты
     * */
    override fun setMapObjects(addresses: List<DeliveryAddress>) {
        // The existing objects are cleared, and addresses with NaN coordinates are skipped.
        if (::mapView.isInitialized.not()) return
        mapView.map.mapObjects.clear()
        for (item in addresses) {
            if (item.lat.isNaN() || item.lng.isNaN()) continue
            mapView.map.mapObjects.addEmptyPlacemark(Point(item.lat, item.lng))
                .apply {
                    when {
                        // Departments that are not pickup points get a raster icon centred on the
                        // point. Pickup-point departments get an inflated bubble view. Other types
                        // keep a placemark with no icon.
                        item.isPickupPoint.not() && item.type == DeliveryAddress.Type.DEPARTMENT -> {
                            setIcon(
                                ImageProvider.fromResource(
                                    requireContext(),
                                    R.drawable.ic_map_marker_raster_remake
                                )
                            )
                            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)))
                        }
                        item.isPickupPoint && item.type == DeliveryAddress.Type.DEPARTMENT -> {
                            val view = layoutInflater.inflate(R.layout.view_bubble_map, binding.root, false)
                            // The bubble shows the hours for the entry whose dayOfWeek is 7, or
                            // the street when there is no such entry.
                            val day = item.workingHours?.find {
                                it.dayOfWeek == 7
                            }
                            view.findViewById<View>(R.id.bubble_marker).show()
                            view.findViewById<TextView>(R.id.bubble_map_title)
                                .text = day?.run {
                                getString(R.string.worktime_format, opensAt, closesAt)
                            } ?: item.street
                            // The view is snapshotted into the placemark, and its 0.75 vertical
                            // anchor puts the point below the bubble's centre.
                            setView(ViewProvider(view, true).apply { snapshot() })
                            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.75f)))
                            // Each pickup point writes its street and house into the fields, so
                            // with several pickup points the last one in the list is what stays
                            // shown.
                            binding.addressField.setText(item.street)
                            binding.addressDetails.setText(item.house)
                        }
                    }
                    isDraggable = false
                    // The address is stored in userData so mapObjectTapListener can read it back
                    // on tap.
                    userData = item
                    addTapListener(mapObjectTapListener)
                }
        }
    }

    /**
     * Инициализация Яндекс.Карты
     * */
    private fun initMap() {
        mapView = binding.mapView
        // The camera listener is attached here, before any moveCameraTo call detaches and
        // reattaches it. Rotation is disabled, and night mode follows the context.
        mapView.map.addCameraListener(cameraListener)
        mapView.map.isRotateGesturesEnabled = false
        mapView.map.isNightModeEnabled = requireContext().isNightMode()
    }

    /**
     * Отображение диалогового окна в случае зарпета запроса геолокации
     * */
    private fun showLocationDenialDialog() {
        LocationDenialDialog()
            .show(childFragmentManager, "LocationDenialDialogTag")
    }

    companion object {

        /**
         * Фабричный метод фрагмента выбора адреса доставки
         * */
        fun newInstance(canBack: Boolean, checkStopList: Boolean, citiesWasShown: Boolean): SelectDeliveryFragment =
            SelectDeliveryFragment().apply {
                // Stores the flags that onCreate, onViewCreated and navigateBack read back.
                arguments = Bundle(2).apply {
                    putBoolean("ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK", canBack)
                    putBoolean("ru.goulash.sytyikorol.extra.CHECK_STOP_LIST", checkStopList)
                    putBoolean("ru.goulash.sytyikorol.extra.CITIES_WAS_SHOWN", citiesWasShown)
                }
            }
    }
}
