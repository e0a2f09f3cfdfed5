/*
 * Lets the user choose a delivery address or a pickup department on a Yandex map, acting as the
 * Moxy view of SelectAddressOnMapPresenter. Map gestures, marker and chip taps, child-dialog
 * results and permission results go to the presenter, which answers through the
 * SelectAddressOnMapView overrides to draw markers, chips, the address text, delivery info and
 * loading state. In delivery mode the camera listener reports the map centre after each drag; in
 * the other mode department markers are drawn and tapped instead. MapKit is initialized in
 * onCreate before the map view is started in onStart, and the fragment arguments decide back
 * navigation and whether location permission is asked for at creation.
 */
package ru.obterel.android.feature.address.screen.map

import accessibility.applyAccessibilityInfo
import address.AddressModel
import analytics.Analytics2
import analytics.AnalyticsEvent
import chip.AddressChip
import datetime.DateFormatter
import base.viewBinding
import model.DeliveryType
import model.PriceTime
import di.AddressComponent
import di.AddressesComponent
import di.SelectAddressComponent
import extensions.dpToPx
import extensions.isNightMode
import location.GeoLocation
import location.isEmpty
import mapscreen.SelectAddressOnMapView
import marker.MarkerRenderer
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import base.BaseFragment
import navigation.Router
import permission.LocationDenialDialog
import pricing.DeliveryTermsDialog
import app.pricing.LevelTextFormatter
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentSelectDeliveryBinding
import ru.obterel.android.feature.address.screen.city.SelectCityDialog
import ru.obterel.android.feature.address.screen.search.SelectDeliverySearchDialog
import stoplist.StopListNewDialog
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.chip.ChipGroup
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.MapObjectTapListener
import javax.inject.Inject

class SelectAddressOnMapFragment : BaseFragment(), SelectAddressOnMapView {

    private val binding by viewBinding(FragmentSelectDeliveryBinding::bind)
    /**
     * Reacts only to user gestures while the view is attached, so programmatic moves such as
     * moveToLocation never start an address lookup. Each gesture frame collapses the bubble, tells
     * the presenter a move began and disables the confirm button until showAddress re-enables it.
     * Kept as one lazy instance so that setupMap and selectDeliveryType add and remove the same
     * listener object.
     */
    private val cameraListener by lazy {
        CameraListener { _, cameraPosition, cameraUpdateReason, finished ->
            if (view?.isAttachedToWindow == true && cameraUpdateReason == CameraUpdateReason.GESTURES) {
                binding.bubble.collapse()
                presenter.onMapMoveStarted()
                binding.addressButton.isEnabled = false
                // Адрес запрашиваем только после окончания жеста
                if (finished) {
                    presenter.onMapMoved(
                        cameraPosition.target.latitude,
                        cameraPosition.target.longitude,
                    )
                }
            }
        }
    }
    /**
     * Handles only map objects whose userData is a Department: it highlights that marker, selects
     * the department in the presenter and returns true to consume the tap. Any other object
     * returns false, so the tap is not consumed.
     */
    private val tapListener by lazy {
        MapObjectTapListener { mapObject, _ ->
            (mapObject.userData as? AddressModel.Department)?.let { department ->
                markerRenderer.selectMarker(requireContext(), department.id)
                presenter.selectAddress(department, true)
                true
            } ?: false
        }
    }
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val markerRenderer by lazy {
        MarkerRenderer(requireContext())
    }

    /**
     * Used by navigateBack to exit when the arguments allow going back.
     */
    @Inject
    lateinit var router: Router

    /**
     * Used by navigateBack to replace the root with the main screen when going back is not
     * allowed.
     */
    @Inject
    lateinit var appRouter: Router

    /**
     * Injected by Dagger and also marked for Moxy; providePresenter hands Moxy this injected
     * instance, so injection has to happen before it is asked for.
     */
    @Inject
    @InjectPresenter
    lateinit var presenter: SelectAddressOnMapPresenter

    @Inject
    lateinit var analyticsTracker: Analytics2

    /**
     * Registered in onCreate; while it is null, requestLocationPermission does nothing.
     */
    private var requestPermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects from the first component found, checked in the order SelectAddress, Address,
        // Addresses. It runs before super.onCreate so the fields are set before the base class may
        // ask for the presenter through providePresenter.
        when {
            hasComponent(SelectAddressComponent::class.java) -> getComponent(SelectAddressComponent::class.java).inject(this)
            hasComponent(AddressComponent::class.java) -> getComponent(AddressComponent::class.java).inject(this)
            hasComponent(AddressesComponent::class.java) -> getComponent(AddressesComponent::class.java).inject(this)
        }
        super.onCreate(savedInstanceState)

        // Инициализируем YandexMapKit
        MapKitFactory.initialize(requireActivity())

        // Устанавливаем слушатель изменения адреса из модального окна
        childFragmentManager.setFragmentResultListener(REQUEST_DELIVERY_ADDRESS, this, ::onDeliveryAddressResult)

        // Инициализируем лончер запроса локации
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                onPermissionResult(it)
            }

        // Asks for location at creation only when arguments exist, the city screen was not shown
        // before, and neither location permission is held; with null arguments no request is made
        // here.
        arguments?.let {
            if (!it.getBoolean(EXTRA_CITIES_WAS_SHOWN) && !hasLocationPermission()) {
                requestLocationPermission()
            }
        }
    }

    override val layoutId = R.layout.fragment_select_delivery

    override fun onStart() {
        super.onStart()
        // MapKit is started before the map view and, in onStop, stopped after it, so the view
        // always runs inside a started MapKit.
        MapKitFactory.getInstance().onStart()
        binding.mapView.onStart()
    }

    override fun onStop() {
        binding.mapView.onStop()
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // With null arguments the comparison is null == false, which is false, so the back button
        // stays visible; only an explicit or defaulted false hides it. isInvisible keeps its space
        // in the layout.
        if (arguments?.getBoolean(EXTRA_CAN_BACK, false) == false) {
            binding.btnBack.isInvisible = true
        }
        setupMap()
        bindClickListeners()
    }

    /**
     * Delivery mode keeps only saved UserAddress entries and shows them as chips; every other type
     * keeps only Department entries and shows them as markers.
     */
    override fun showAddresses(deliveryType: DeliveryType, addresses: List<AddressModel>) {
        if (deliveryType == DeliveryType.DELIVERY) {
            showUserAddresses(addresses.filterIsInstance<AddressModel.Delivery.UserAddress>())
        } else {
            showDepartmentMarkers(addresses.filterIsInstance<AddressModel.Department>())
        }
    }

    override fun moveToLocation(addressLocation: GeoLocation) {
        // An empty location leaves the camera where it is.
        if (addressLocation.isEmpty()) {
            return
        }
        // Moves to zoom 15 with no rotation and no tilt over a smooth 0.5 s animation. The update
        // does not come from gestures, so cameraListener ignores it.
        binding.mapView.map.move(
            CameraPosition(
                Point(addressLocation.latitude, addressLocation.longitude),
                15.0f,
                0.0f,
                0.0f,
            ),
            Animation(Animation.Type.SMOOTH, 0.5f),
            null,
        )
    }

    override fun showAddress(addressModel: AddressModel) {
        binding.tvAddress.setText(addressModel.title)
        binding.tvAddressDescription.setText(addressModel.subtitle)
        when (addressModel) {
            is AddressModel.Department -> showDepartment(addressModel)
            is AddressModel.Delivery.Selected -> {
                // A point picked on the map is not one of the saved addresses, so any checked chip
                // is cleared first.
                if (binding.cgUserAddresses.checkedChipId != View.NO_ID) {
                    binding.cgUserAddresses.clearCheck()
                }
                showDeliveryInfo(addressModel.priceTime)
            }

            is AddressModel.Delivery.UserAddress -> showUserAddressSelection(addressModel)
        }
        // Re-enables the confirm button that cameraListener disabled when the drag began.
        binding.addressButton.isEnabled = true
    }

    override fun showMessageRes(message: Int) {
        showError(getString(message))
    }

    override fun selectDeliveryType(current: DeliveryType) {
        val group = binding.rgDeliveryTypes
        // Only checks a button when none is checked, so repeated calls leave the user's choice
        // alone. Button ids equal their index, so check(index) selects the matching button and
        // fires onDeliveryTypeChecked.
        if (group.checkedRadioButtonId == View.NO_ID) {
            group.children.forEachIndexed { index, button ->
                (button.tag as? DeliveryType)?.let { type ->
                    if (type == current) {
                        group.check(index)
                    }
                }
            }
        }
        val showDelivery = current == DeliveryType.DELIVERY
        binding.bubble.isVisible = showDelivery
        binding.hsvUserAddresses.isVisible = showDelivery
        // Delivery mode listens to the camera and clears department markers. The other mode stops
        // listening, so drags no longer look up addresses, and clears both loading indicators.
        if (showDelivery) {
            binding.mapView.map.addCameraListener(cameraListener)
            binding.mapView.map.mapObjects.clear()
        } else {
            binding.mapView.map.removeCameraListener(cameraListener)
            setAddressButtonLoading(false)
            setLoading(false)
        }
    }

    override fun showCityName(name: String) {
        binding.btnCurrentCity.text = name
    }

    /**
     * Rebuilds the whole radio group from the list each time it is called.
     */
    override fun showDeliveryTypes(list: List<DeliveryType>) {
        val group = binding.rgDeliveryTypes
        // clearCheck runs while the previous listener is still attached; it reports id -1, which
        // finds no view, so the presenter is not called.
        group.clearCheck()
        group.removeAllViews()
        // The listener is detached while buttons are added and reattached at the end, so building
        // the group never reports a selection.
        group.setOnCheckedChangeListener(null)
        list.forEachIndexed { index, type ->
            val view = createOptionButton(index, list.size)
            view.text = getTypeLabel(type)
            // The id equals the index, which selectDeliveryType relies on when calling
            // check(index).
            view.id = index
            view.tag = type
            view.setOnClickListener(::onDeliveryTypeClick)
            group.addView(view)
        }
        group.setOnCheckedChangeListener(::onDeliveryTypeChecked)
    }

    /**
     * Makes equal-width, 48 dp high buttons via width 0 and weight 1. With three types the margins
     * come out as 16/4 for the first, 8/8 for the middle and 4/16 for the last (left/right). With
     * a single type, index 0 also equals listSize - 1, but the first branch wins, giving 16/4.
     */
    private fun createOptionButton(
        index: Int,
        listSize: Int,
    ): RadioButton =
        RadioButton(requireContext(), null, 0, R.style.Widget_Yps_Button_Option).apply {
            layoutParams = RadioGroup.LayoutParams(0, dpToPx(48), 1f).apply {
                when (index) {
                    0 -> {
                        setMargins(
                            dpToPx(16),
                            dpToPx(8),
                            dpToPx(4),
                            dpToPx(8),
                        )
                    }

                    listSize - 1 -> {
                        setMargins(
                            dpToPx(4),
                            dpToPx(8),
                            dpToPx(16),
                            dpToPx(8),
                        )
                    }

                    else -> {
                        setMargins(
                            dpToPx(8),
                            dpToPx(8),
                            dpToPx(8),
                            dpToPx(8),
                        )
                    }
                }
            }
            elevation = dpToPx(8).toFloat()
        }

    override fun showError(message: String?) {
        binding.bubble.showMessage(message)
    }

    /**
     * Shown in the child fragment manager, where the REQUEST_DELIVERY_ADDRESS listener from
     * onCreate is registered. A null location passes null coordinates.
     */
    override fun showDeliverySearch(
        deliveryTypeOrdinal: Int,
        currentCityId: Int,
        currentLocation: GeoLocation?,
    ) {
        SelectDeliverySearchDialog.newInstance(
            deliveryTypeOrdinal,
            currentCityId,
            currentLocation?.latitude,
            currentLocation?.longitude,
        ).show(childFragmentManager, "dialogSelectDeliverySearch")
    }

    override fun showDeliveryTerms(priceTime: PriceTime) {
        val levels = LevelTextFormatter().levelsForPriceTime(priceTime)
        DeliveryTermsDialog
            .newInstance(
                levels,
            ).show(childFragmentManager, "ru.goulash.sytyikorol.DeliveryTermsDialog")
    }

    /**
     * Starting clears both address lines, resets the bubble and hides the terms button before the
     * shimmer runs. Stopping only stops the shimmer; the texts are filled again by showAddress.
     */
    override fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.tvAddress.text = ""
            binding.tvAddressDescription.text = ""
            binding.bubble.reset()
            setDeliveryTermsVisible(false)
            binding.layoutShimmer.startShimmer()
        } else {
            binding.layoutShimmer.stopShimmer()
        }
        binding.layoutShimmer.isVisible = isLoading
    }

    /**
     * Public entry point for confirming the current city; the confirm-city button also calls it.
     */
    fun onCurrentCityRequested() {
        presenter.confirmCurrentCity()
    }

    /**
     * Moxy calls this to get the presenter; it first passes on whether location permission is held
     * at that moment.
     */
    @ProvidePresenter
    fun providePresenter(): SelectAddressOnMapPresenter {
        presenter.setLocationPermissionGranted(hasLocationPermission())
        return presenter
    }

    override fun showStopList(stopList: List<StopListNewDialog.StopItem>) {
        // Shown on the activity's fragment manager rather than this fragment's child manager.
        StopListNewDialog.create(stopList, false)
            .show(requireActivity().supportFragmentManager, "StopListNewDialog.TAG")
    }

    override fun setBubbleVisible(value: Boolean) {
        // Despite its name this toggles the current-city panel, setting its 30 dp elevation on
        // every call.
        binding.layoutCurrentCity.root.elevation = dpToPx(30).toFloat()
        binding.layoutCurrentCity.root.isVisible = value
    }

    override fun navigateBack(showBanners: Boolean) {
        // Null arguments count as false here, so they lead to a new root main screen.
        if (arguments?.getBoolean(EXTRA_CAN_BACK, false) == true) {
            router.exit()
        } else {
            appRouter.newRootScreen(AppScreens.mainScreen())
        }
    }

    override fun showCitySelection(cityId: Int?) {
        // Registered each time before the dialog opens; registering again for the same key
        // replaces the previous listener.
        childFragmentManager.setFragmentResultListener(REQUEST_CITY_ID, this, ::onCityIdResult)
        SelectCityDialog.newInstance(cityId).show(childFragmentManager, "SelectCityDialog")
    }

    /**
     * Reports both views to accessibility services as buttons.
     */
    override fun setupAccessibility() {
        applyAccessibilityInfo(binding.btnCurrentCity) { info ->
            info.className = Button::class.java.name
        }
        applyAccessibilityInfo(binding.addressButton) { info ->
            info.className = Button::class.java.name
        }
    }

    private fun bindClickListeners() {
        binding.btnBack.setOnClickListener(::onBackClick)
        binding.btnCurrentCity.setOnClickListener(::onChooseCityClick)
        binding.tvAddress.setOnClickListener(::onAddressOnMapClick)
        binding.layoutCurrentCity.btnConfirmCity.setOnClickListener(::onCurrentCityClick)
        binding.btnMyLocation.setOnClickListener(::onLocateClick)
        binding.addressButton.setOnClickListener(::onConfirmAddressClick)
        binding.btnDeliveryTerms.setOnClickListener(::onDeliveryTermsClick)
    }

    private fun onBackClick(view: View) {
        analyticsTracker.logEvent(AnalyticsEvent.BACK_FROM_ADDRESS)
        navigateBack(false)
    }

    private fun onChooseCityClick(view: View) {
        analyticsTracker.logEvent(AnalyticsEvent.CHOOSE_CITY)
        presenter.onChooseCityClick()
    }

    private fun onAddressOnMapClick(view: View) {
        analyticsTracker.logEvent(AnalyticsEvent.ADDRESS_ON_MAP)
        presenter.onAddressClick()
    }

    private fun onCurrentCityClick(view: View) {
        onCurrentCityRequested()
    }

    private fun onLocateClick(view: View) {
        analyticsTracker.logEvent(AnalyticsEvent.GET_CURRENT_GEOPOSITION)
        requestCurrentLocation()
    }

    private fun onConfirmAddressClick(view: View) {
        presenter.confirmAddress()
        analyticsTracker.logEvent(AnalyticsEvent.CONFIRM_ADDRESS)
    }

    private fun onDeliveryTermsClick(view: View) {
        presenter.onDeliveryTermsClick()
    }

    /**
     * Rotation gestures are disabled and the map's night mode follows the app's night mode.
     */
    private fun setupMap() {
        binding.mapView.map.addCameraListener(cameraListener)
        binding.mapView.map.isRotateGesturesEnabled = false
        binding.mapView.map.setNightModeEnabled(requireContext().isNightMode)
    }

    private fun showDeliveryInfo(deliveryInfo: PriceTime?) {
        // A null priceTime leaves the bubble and terms button unchanged.
        deliveryInfo ?: return
        val timeValue = deliveryInfo.time
        // A missing time becomes 0, which formatDeliveryTime shows as minutes.
        val time: String = formatDeliveryTime(timeValue ?: 0, presenter.displayTimeZone())
        val levelFormatter = LevelTextFormatter()
        val levels = levelFormatter.levelsForPriceTime(deliveryInfo)
        // Only the first level's title is shown; with no levels, firstOrNull passes null to
        // levelTitle.
        val levelTitle = levelFormatter.levelTitle(requireContext(), levels.firstOrNull())
        val hasTerms = !deliveryInfo.terms.isNullOrEmpty()
        // The terms button appears only when terms is neither null nor empty.
        setDeliveryTermsVisible(hasTerms)
        binding.bubble.showDeliveryInfo(time, levelTitle)
    }

    private fun onDeliveryTypeClick(view: View) {
        analyticsTracker.logEvent(AnalyticsEvent.DELIVERY_TYPE)
    }

    private fun onDeliveryTypeChecked(
        group: RadioGroup,
        id: Int,
    ) {
        // Maps the checked id back to its button and forwards the DeliveryType stored in its tag;
        // an id with no view does nothing.
        val view = group.findViewById<View>(id)
        (view?.tag as? DeliveryType)?.let { presenter.onDeliveryTypeSelected(it) }
    }

    /**
     * Only DELIVERY and SELF have labels; any other type gets an empty label.
     */
    private fun getTypeLabel(type: DeliveryType): String =
        when (type) {
            DeliveryType.DELIVERY -> {
                getString(R.string.radioButtonDeliveryTitle)
            }

            DeliveryType.SELF -> {
                getString(R.string.radioButtonSelfTitle)
            }

            else -> ""
        }

    /**
     * Centres on the department, hides the terms button and highlights its marker, the same
     * highlight a marker tap gives.
     */
    private fun showDepartment(department: AddressModel.Department) {
        moveToLocation(department.location)
        setDeliveryTermsVisible(false)
        markerRenderer.selectMarker(requireContext(), department.id)
    }

    private fun showDepartmentMarkers(list: List<AddressModel.Department>) {
        // All map objects are cleared first so markers from an earlier call do not pile up.
        binding.mapView.map.mapObjects.clear()

        val map = binding.mapView.map

        markerRenderer.showMarkers(map, list, tapListener)
    }

    /**
     * Either fine or coarse permission is enough to count as granted.
     */
    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            hostContext(),
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                hostContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Without permission the lookup is not started here; onPermissionResult starts it if the
     * request is granted.
     */
    private fun requestCurrentLocation() {
        if (!hasLocationPermission()) {
            requestLocationPermission()
        } else {
            presenter.findCurrentLocation()
        }
    }

    private fun requestLocationPermission() {
        // Both permissions are asked for together; if the launcher is null no request is made.
        requestPermissionLauncher?.launch(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ),
        )
    }

    private fun onPermissionResult(grants: Map<String, Boolean>) {
        // If neither permission was granted and the system would still show a rationale for either,
        // only the denial dialog appears and no location lookup starts. If both are refused and no
        // rationale applies, nothing happens.
        if (grants.values.none { it } &&
            (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
        ) {
            showLocationDenialDialog()
            return
        }

        when {
            // Either grant is enough, so a user who allows only coarse location still gets a
            // lookup.
            grants[Manifest.permission.ACCESS_COARSE_LOCATION] == true ||
                grants[Manifest.permission.ACCESS_FINE_LOCATION] == true -> {
                presenter.findCurrentLocation()
            }
        }
    }

    private fun showLocationDenialDialog() {
        LocationDenialDialog().show(childFragmentManager, "LocationDenialDialogTag")
    }

    /**
     * Values above 90 are passed with the display time zone to DateFormatter; values up to 90 are
     * shown as minutes. For example 45 gives the minutes string with 45, while 91 gives the time
     * string built by DateFormatter.format(91, zone).
     */
    private fun formatDeliveryTime(
        time: Int,
        displayTimeZone: String,
    ): String =
        if (time > 90) {
            getString(R.string.delivery_will_be_with_time, DateFormatter.format(time, displayTimeZone))
        } else {
            getString(R.string.delivery_will_be_with_minutes_g, time)
        }

    private fun setDeliveryTermsVisible(isShow: Boolean) {
        binding.btnDeliveryTerms.isVisible = isShow
    }

    /**
     * Finds the chip whose tagged address has the same id and checks it by index, relying on chip
     * id equal to index. If no chip matches, for example an address beyond the first three,
     * nothing is checked, but the delivery info is still shown.
     */
    private fun showUserAddressSelection(address: AddressModel.Delivery.UserAddress) {
        for ((index, chip) in binding.cgUserAddresses.children.withIndex()) {
            val userAddress = chip.tag as? AddressModel.Delivery.UserAddress
            if (userAddress != null && userAddress.id == address.id) {
                binding.cgUserAddresses.check(index)
                break
            }
        }
        showDeliveryInfo(address.priceTime)
    }

    /**
     * Rebuilds the chips from scratch with the check listener detached, then reattaches a listener
     * that scrolls to the checked chip.
     */
    private fun showUserAddresses(userAddresses: List<AddressModel.Delivery.UserAddress>) {
        binding.cgUserAddresses.let { chipGroup ->
            chipGroup.removeAllViews()
            chipGroup.setOnCheckedChangeListener(null)
            for ((index, userAddress) in userAddresses.withIndex()) {
                // Caps the chips at MAX_USER_ADDRESSES; with five addresses, indexes 0 to 2 become
                // chips and the loop stops at index 3.
                if (index == MAX_USER_ADDRESSES) {
                    break
                }
                AddressChip(requireContext()).apply {
                    size = AddressChip.Size.S
                    text = userAddress.address.shortName
                    id = index
                    tag = userAddress
                    setOnClickListener { onUserAddressClick(userAddress, it) }
                    chipGroup.addView(this)
                }
            }
            chipGroup.setOnCheckedChangeListener { group, checkedId ->
                scrollToChip(chipGroup, group, checkedId)
            }
        }
    }

    private fun onUserAddressClick(
        userAddress: AddressModel.Delivery.UserAddress,
        view: View,
    ) {
        analyticsTracker.logEvent(AnalyticsEvent.CHOOSE_USER_ADDRESS)
        presenter.selectAddress(userAddress, true)
    }

    /**
     * Scrolls the row so the checked chip's left edge, less one horizontal chip spacing, lines up
     * with the start. Here both ChipGroup arguments are the same group.
     */
    private fun scrollToChip(
        chipGroup: ChipGroup,
        checkedGroup: ChipGroup,
        checkedId: Int,
    ) {
        checkedGroup.findViewById<View>(checkedId)?.let { view ->
            binding.hsvUserAddresses.scrollTo(view.left - chipGroup.chipSpacingHorizontal, 0)
        }
    }

    private fun onDeliveryAddressResult(
        @Suppress("UNUSED_PARAMETER") requestKey: String,
        bundle: Bundle,
    ) {
        // API 33 and above use the typed getSerializable; older versions cast the untyped result.
        // A missing value or one of another type returns without selecting anything.
        val address =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(BUNDLE_DELIVERY_ADDRESS, AddressModel::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable(BUNDLE_DELIVERY_ADDRESS) as? AddressModel
            } ?: return
        presenter.selectAddress(address, true)
    }

    private fun onCityIdResult(
        @Suppress("UNUSED_PARAMETER") requestKey: String,
        bundle: Bundle,
    ) {
        // A bundle without the key yields 0 from getInt.
        presenter.onCitySelected(bundle.getInt(BUNDLE_CITY_ID))
    }

    override fun setAddressButtonLoading(value: Boolean) {
        binding.addressButton.isLoading = value
    }

    /**
     * Keys for the fragment arguments and for the child-dialog results, plus the chip limit.
     */
    companion object Factory {
        private const val EXTRA_CAN_BACK = "ru.goulash.sytyikorol.extra.NAVIGATION.CAN_BACK"
        private const val EXTRA_CHECK_STOP_LIST = "ru.goulash.sytyikorol.extra.CHECK_STOP_LIST"
        private const val EXTRA_CITIES_WAS_SHOWN = "ru.goulash.sytyikorol.extra.CITIES_WAS_SHOWN"
        private const val REQUEST_DELIVERY_ADDRESS = "ru.goulash.sytyikorol.request.DELIVERY_ADDRESS"
        private const val BUNDLE_DELIVERY_ADDRESS = "ru.goulash.sytyikorol.bundle.DELIVERY_ADDRESS"
        private const val REQUEST_CITY_ID = "ru.goulash.sytyikorol.request.CITY_ID"
        private const val BUNDLE_CITY_ID = "ru.goulash.sytyikorol.bundle.CITY_ID"
        private const val MAX_USER_ADDRESSES = 3

        /**
         * Stores the flags read by onCreate and onViewCreated: canBack controls the back button
         * and navigateBack, and cityFragmentWasShown skips the permission request made at
         * creation.
         */
        fun newInstance(
            canBack: Boolean,
            checkStop: Boolean,
            cityFragmentWasShown: Boolean,
        ) = SelectAddressOnMapFragment().apply {
            arguments =
                Bundle(2).apply {
                    putBoolean(EXTRA_CAN_BACK, canBack)
                    putBoolean(EXTRA_CHECK_STOP_LIST, checkStop)
                    putBoolean(EXTRA_CITIES_WAS_SHOWN, cityFragmentWasShown)
                }
        }
    }
}
