/*
 * Drives the delivery-address area end to end against the shared backend replacement: city list,
 * map picker, address search, pickup points and location permission. setUp starts MainActivity
 * from its launcher intent. Tests then push screens through the app component's router and wait
 * with TestBackend.await, because screens fill in only after backend answers. Tests that change
 * backend.state restore it in finally blocks, since the same state object serves every test. Cart
 * checks read the backend's stored cart for the app cache's cartId under that state's lock.
 */
package ru.obterel.android.address

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.github.terrakok.cicerone.Screen
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.mapview.MapView
import model.Address
import backend.CartState
import model.Cart
import model.DeliveryType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import permission.LocationDenialDialog
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.feature.address.screen.city.SelectCityFragment
import ru.obterel.android.feature.address.screen.map.SelectAddressOnMapFragment
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.activity.SelectDeliveryFlowFragment
import ru.obterel.android.view.fragment.HomeFragment
import ru.obterel.android.view.fragment.MainFragment
import tutorial.TutorialFlowFragment

/** The address area, driven from the app's navigation against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AddressSelectionTest {

    /**
     * A getter, so every use reads TestBackend.backend again rather than a copy taken at
     * construction.
     */
    private val backend get() = TestBackend.backend
    private lateinit var app: ObterelApplication
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Touches the state first so the backend replacement exists before the activity's startup
        // calls it.
        backend.state
        app = RuntimeEnvironment.getApplication() as ObterelApplication
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun open(screen: Screen) {
        // Navigates through the same router the app uses, then idles the looper so the transaction
        // commits before screen() looks.
        app.getAppComponent()!!.router().navigateTo(screen)
        ShadowLooper.idleMainLooper()
    }

    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * The reified type keeps T at run time, so the is-check inside the waiting lambda works.
     */
    private inline fun <reified T : Fragment> awaitScreen(): T {
        TestBackend.await { screen() is T }
        return screen() as T
    }

    private fun <T : View> Fragment.view(id: Int): T = requireView().findViewById(id)

    private fun Fragment.text(id: Int) = view<TextView>(id).text.toString()

    private fun Fragment.type(text: String) = view<EditText>(R.id.search_input).setText(text)

    /** The class of input the search field asks the keyboard for. */
    private fun Fragment.keyboardClass() =
        EditorInfo().also { view<EditText>(R.id.search_input).onCreateInputConnection(it) }.inputType and InputType.TYPE_MASK_CLASS

    private fun locateDeviceAt(provider: String, latitude: Double, longitude: Double) {
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(provider, true)
        // The provider is enabled before the fix is simulated; the fix carries only coordinates
        // and a nonzero time.
        locations.simulateLocation(Location(provider).apply { this.latitude = latitude; this.longitude = longitude; time = 1 })
    }

    /** The rows' texts of the list, laid out as the screen shows it. */
    private fun Fragment.rows(list: Int, text: Int): List<TextView> {
        val recycler = view<RecyclerView>(list)
        // An explicit measure and layout, 1080 wide and at most 4000 tall, makes the RecyclerView
        // create its rows now, so childCount counts the rows that fit that height.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById(text) }
    }

    private fun openMap(): SelectAddressOnMapFragment {
        open(AppScreens.addressSelection())
        val map = awaitScreen<SelectAddressOnMapFragment>()
        // The map is ready once its address text is filled, which needs a backend answer.
        TestBackend.await { map.text(R.id.tv_address).isNotEmpty() }
        return map
    }

    private fun SelectAddressOnMapFragment.map() = view<MapView>(R.id.map_view).map

    /**
     * Reads the cart while holding the monitor of backend.state; getValue throws if the app's
     * cartId has no cart in the backend.
     */
    private fun cart(): Cart = synchronized(backend.state) { backend.state.carts.getValue(app.getAppComponent()!!.appCache().cartId).toCart(backend.state) }

    /**
     * The device token keys the backend's per-device data, such as saved addresses and device
     * carts.
     */
    private fun deviceToken() = app.getAppComponent()!!.credentialStore().deviceToken()

    @Test
    fun deliveryFlowLoadsTheCitiesAndOffersTheChoiceOfSeveral() {
        open(AppScreens.deliveryScreen())

        val cities = awaitScreen<SelectCityFragment>()
        // Waits for all three rows, since the list fills only after the cities load.
        TestBackend.await { cities.rows(R.id.cities_list, R.id.city_name).size == 3 }
        assertEquals(listOf("Москва", "Санкт-Петербург", "Тверь"), cities.rows(R.id.cities_list, R.id.city_name).map { it.text })
    }

    @Test
    fun deliveryFlowWithOneCityOpensTheMap() {
        // Copies the full city list so the finally block can put it back for later tests.
        val all = backend.state.cities.toList()
        // With a single city left, the flow skips the city list and opens the map at that city.
        backend.state.cities.retainAll { it.name == "Тверь" }
        try {
            open(AppScreens.deliveryScreen())
            val map = awaitScreen<SelectAddressOnMapFragment>()
            TestBackend.await { map.text(R.id.btn_current_city) == "Тверь" }
        } finally {
            backend.state.cities.apply { clear(); addAll(all) }
        }
    }

    @Test
    fun deliveryFlowShowsRetryOnAnErrorAndLoadsAgain() {
        // failNext makes the next cities/list call answer 500, which puts the flow on its retry
        // panel butil_asdf_select_delivery_navigation.
        backend.failNext("cities/list", 500)
        open(AppScreens.deliveryScreen())
        val flow = awaitScreen<SelectDeliveryFlowFragment>()
        TestBackend.await { flow.view<View>(R.id.butil_asdf_select_delivery_navigation).isShown }

        // ibtn_back on that panel retries the load; this time the backend answers normally and the
        // city list opens.
        flow.view<View>(R.id.ibtn_back).performClick()

        awaitScreen<SelectCityFragment>()
    }

    @Test
    fun deliveryFlowRetriedIntoOneCityLeavesNoRetryPanelBehindTheMap() {
        val all = backend.state.cities.toList()
        backend.failNext("cities/list", 500)
        open(AppScreens.deliveryScreen())
        val flow = awaitScreen<SelectDeliveryFlowFragment>()
        TestBackend.await { flow.view<View>(R.id.butil_asdf_select_delivery_navigation).isShown }
        // The cities are cut to one only after the failure, so the retry lands straight on the
        // map.
        backend.state.cities.retainAll { it.name == "Тверь" }
        try {
            flow.view<View>(R.id.ibtn_back).performClick()
            awaitScreen<SelectAddressOnMapFragment>()

            // Back from the map returns to the flow fragment, where the panel from the failed load
            // must no longer show.
            activity.onBackPressedDispatcher.onBackPressed()

            TestBackend.await { screen() === flow && flow.isResumed }
            assertFalse(flow.view<View>(R.id.butil_asdf_select_delivery_navigation).isShown)
        } finally {
            backend.state.cities.apply { clear(); addAll(all) }
        }
    }

    @Test
    fun deliveryFlowWithLocationAccessLetsTheMapFindTheCity() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With both permissions granted, a GPS fix at 59.9320, 30.3560 lets the map name the city
        // itself: the backend resolves that point to Nevsky 100 in St. Petersburg.
        locateDeviceAt(LocationManager.GPS_PROVIDER, 59.9320, 30.3560)

        open(AppScreens.deliveryScreen())

        val map = awaitScreen<SelectAddressOnMapFragment>()
        TestBackend.await { map.text(R.id.tv_address) == "Невский пр-т, 100" }
        assertEquals("Санкт-Петербург", map.text(R.id.btn_current_city))
    }

    @Test
    fun deliveryFlowWithADeliveryChosenOpensTheMap() {
        // A delivery type already saved in the app cache makes the flow go straight to the map.
        app.getAppComponent()!!.appCache().setDeliverySelected(DeliveryType.DELIVERY.name, 1)
        open(AppScreens.deliveryScreen())

        awaitScreen<SelectAddressOnMapFragment>()
    }

    @Test
    fun pointOnTheMapBecomesTheCartsDeliveryAddress() {
        val map = openMap()
        // With no city chosen, the map opens at its first zone's address and shows that zone's
        // 45-minute time and 199 ₽ price.
        assertEquals("Тверская ул., 1", map.text(R.id.tv_address))
        assertEquals("Привезём за 45 мин", map.text(R.id.bubble_map_title))
        assertEquals("Доставка 199 ₽", map.text(R.id.bubble_map_subtitle))

        // gesture moves the map to a point as a drag would; the address text changes only after
        // the backend resolves the point.
        map.map().gesture(Point(55.7502, 37.5937))
        TestBackend.await { map.text(R.id.tv_address) == "ул. Арбат, 20" }
        // Confirming writes DELIVERY, the street and the zone's price of 199 into the backend
        // cart, then returns to MainFragment.
        map.view<View>(R.id.address_button).performClick()

        awaitScreen<MainFragment>()
        assertEquals(DeliveryType.DELIVERY, cart().deliveryType)
        assertEquals("ул. Арбат", cart().address?.street)
        assertEquals(199.0, cart().deliveryPrice!!, 0.0)
    }

    @Test
    fun aNewUserWhoSkipsSignInEndsOnTheHomeAtTheChosenAddress() {
        // The launch screen moves on with time, so the wait advances the clock until the tutorial
        // shows.
        TestBackend.await(advanceClock = true) { screen() is TutorialFlowFragment }
        activity.findViewById<View>(R.id.skip).performClick()
        // After the tutorial is skipped, the sign-in offer appears later, again by clock; its skip
        // button makes the user a guest.
        TestBackend.await(advanceClock = true) { activity.findViewById<View>(R.id.skip_button) != null }
        activity.findViewById<View>(R.id.skip_button).performClick()
        val cities = awaitScreen<SelectCityFragment>()
        TestBackend.await { cities.rows(R.id.cities_list, R.id.city_name).size == 3 }
        (cities.rows(R.id.cities_list, R.id.city_name).first { it.text == "Санкт-Петербург" }.parent as View).performClick()
        val map = awaitScreen<SelectAddressOnMapFragment>()
        // Choosing the city centers the map on that city's default address.
        TestBackend.await { map.text(R.id.tv_address) == "Невский пр-т, 28" }
        map.map().gesture(Point(59.9320, 30.3560))
        TestBackend.await { map.text(R.id.tv_address) == "Невский пр-т, 100" }

        map.view<View>(R.id.address_button).performClick()

        // The home screen, not the launch screen again (which would send the guest back to sign-in).
        TestBackend.await(advanceClock = true) {
            // The home screen is nested in MainFragment's child manager under main_container; any
            // link may be null while screens change, so the chain uses ?. and as? and the wait
            // simply tries again.
            val home = (screen() as? MainFragment)?.childFragmentManager?.findFragmentById(R.id.main_container) as? HomeFragment
            home?.view?.findViewById<TextView>(R.id.addressView)?.text?.toString() == "Невский пр-т, 100"
        }
    }

    @Test
    fun pointOutsideEveryZoneIsRefused() {
        val map = openMap()

        // 55.6440, 37.5200 lies in none of the backend's delivery zones, so the bubble refuses the
        // point and confirmation is disabled.
        map.map().gesture(Point(55.6440, 37.5200))

        TestBackend.await { map.text(R.id.bubble_map_title) == "Сюда мы пока не доставляем" }
        assertFalse(map.view<View>(R.id.address_button).isEnabled)
    }

    @Test
    fun refusedLocationPermissionShowsTheDenialDialog() {
        val map = openMap()
        map.view<View>(R.id.btn_my_location).performClick()
        // The app's own request is read first, so the answer below carries its requestCode and
        // permissions.
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)

        // Two denials, one per requested permission, while the system would still show a
        // rationale; that combination brings up LocationDenialDialog among the map's child
        // fragments.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()

        assertTrue(map.childFragmentManager.findFragmentByTag("LocationDenialDialogTag") is LocationDenialDialog)
    }

    @Test
    fun mapOpenedWithoutTheCityListAsksForTheLocationAndTakesAnApproximateOne() {
        val map = openMap()
        // The map asked for location on opening, because no city came from the list; this test
        // answers that request.
        val request = shadowOf(activity).lastRequestedPermission
        // Only the approximate location is allowed: the system would still explain the precise one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        locateDeviceAt(LocationManager.NETWORK_PROVIDER, 55.7502, 37.5937)

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (it == Manifest.permission.ACCESS_COARSE_LOCATION) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())

        // The network fix at 55.7502, 37.5937 resolves to Arbat 20, and since coarse access was
        // granted no denial dialog appears.
        TestBackend.await { map.text(R.id.tv_address) == "ул. Арбат, 20" }
        assertTrue(map.childFragmentManager.findFragmentByTag("LocationDenialDialogTag") == null)
    }

    @Test
    fun myLocationMovesTheMapToTheDevice() {
        val map = openMap()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        locateDeviceAt(LocationManager.GPS_PROVIDER, 55.7502, 37.5937)

        map.view<View>(R.id.btn_my_location).performClick()

        TestBackend.await { map.text(R.id.tv_address) == "ул. Арбат, 20" }
        // The camera has moved to the device's fix, checked to within 1e-6 degrees.
        assertEquals(55.7502, map.map().cameraPosition.target.latitude, 1e-6)
    }

    @Test
    fun pickupPointIsChosenAmongTheCitysOpenRestaurants() {
        val map = openMap()
        // The second radio button switches to pickup, and the address text switches to the first
        // pickup restaurant.
        map.view<RadioGroup>(R.id.rg_delivery_types).getChildAt(1).performClick()
        TestBackend.await { map.text(R.id.tv_address) == "Обтерел на Арбате" }
        val placemarks = map.map().mapObjects.placemarks
        // Two placemarks, one for each open restaurant in the city.
        assertEquals(2, placemarks.size)

        // The placemark is found by its userData, a Department with id 11; tap passes the point
        // the user touched.
        placemarks.first { it.userData.let { d -> d is address.AddressModel.Department && d.id == 11 } }.tap(Point(55.7579, 37.6136))
        assertEquals("Обтерел на Тверской", map.text(R.id.tv_address))
        map.view<View>(R.id.address_button).performClick()

        awaitScreen<MainFragment>()
        // Pickup stores SELF and the department id in the cart.
        assertEquals(DeliveryType.SELF, cart().deliveryType)
        assertEquals(11, cart().departmentId)
    }

    @Test
    fun cityWithoutAnOpenRestaurantOffersDeliveryOnly() {
        // A cart for city 3 is placed in the backend and bound to this device's token.
        backend.state.carts[1000] = CartState(1000).apply { place = Cart(id = 1000, cityId = 3) }
        backend.state.deviceCarts[deviceToken()] = 1000
        // The home screen loaded a cart at launch: the app switches to this one.
        app.getAppComponent()!!.appCache().cartId = 1000
        // blockingGet loads that cart now, so the app already holds city 3 when the map opens.
        app.getAppComponent()!!.cartRepository().getCart().blockingGet()

        val map = openMap()

        assertEquals("Тверь", map.text(R.id.btn_current_city))
        val types = map.view<RadioGroup>(R.id.rg_delivery_types)
        // City 3 has no open restaurant, so the only delivery type on offer is delivery.
        assertEquals(listOf("Доставка"), (0 until types.childCount).map { (types.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun cityListFiltersAndStoresTheChosenCity() {
        open(AppScreens.deliveryScreen())
        val cities = awaitScreen<SelectCityFragment>()
        TestBackend.await { cities.rows(R.id.cities_list, R.id.city_name).size == 3 }
        // City search asks the keyboard for plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, cities.keyboardClass())

        // Text matching no city shows city_not_found; matching ignores case, so "ТВЕ" finds Tver.
        cities.type("нет такого")
        assertTrue(cities.view<View>(R.id.city_not_found).isShown)
        cities.type("ТВЕ")
        val rows = cities.rows(R.id.cities_list, R.id.city_name)
        assertEquals(listOf("Тверь"), rows.map { it.text.toString() })
        (rows.single().parent as View).performClick()

        val map = awaitScreen<SelectAddressOnMapFragment>()
        TestBackend.await { map.text(R.id.btn_current_city) == "Тверь" }
        // The chosen city is written into the backend cart as cityId 3.
        assertEquals(3, cart().cityId)
    }

    @Test
    fun cityChosenOverTheMapGoesBackToTheMap() {
        val map = openMap()
        // The city button opens a selection dialog among the map's child fragments instead of a
        // new screen.
        map.view<View>(R.id.btn_current_city).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = map.childFragmentManager.findFragmentByTag("SelectCityDialog") as DialogFragment
        TestBackend.await { dialog.rows(R.id.cities_list, R.id.city_name).size == 3 }
        assertEquals(InputType.TYPE_CLASS_TEXT, dialog.keyboardClass())

        dialog.type("петер")
        (dialog.rows(R.id.cities_list, R.id.city_name).single().parent as View).performClick()

        // A city picked in the dialog moves the map to that city's default address and dismisses
        // the dialog.
        TestBackend.await { map.text(R.id.tv_address) == "Невский пр-т, 28" }
        assertEquals("Санкт-Петербург", map.text(R.id.btn_current_city))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun addressFoundByTextMovesTheMapThere() {
        // One saved address for this device, which the search dialog lists before anything is
        // typed.
        backend.state.savedAddresses[deviceToken()] =
            mutableListOf(Address(id = 7, cityId = 1, street = "ул. Арбат", house = "35", latitude = 55.7478, longitude = 37.5880))
        val map = openMap()
        map.view<View>(R.id.tv_address).performClick()
        ShadowLooper.idleMainLooper()
        val search = map.childFragmentManager.findFragmentByTag("dialogSelectDeliverySearch") as DialogFragment
        TestBackend.await { search.rows(R.id.addresses_list, R.id.address_title).size == 1 }
        assertEquals("ул. Арбат, 35", search.rows(R.id.addresses_list, R.id.address_title).single().text)

        // After "тв" a single row remains; a query with no match then shows the placeholder.
        search.type("тв")
        assertEquals(1, search.rows(R.id.addresses_list, R.id.address_title).size)
        search.type("нет такой улицы")
        TestBackend.await { search.view<View>(R.id.placeholder).isShown }
        // A full query brings the backend's search result; picking it moves the map there, to
        // latitude 55.7610.
        search.type("Тверская 15")
        TestBackend.await { search.rows(R.id.addresses_list, R.id.address_title).map { it.text } == listOf("Тверская ул., 15") }
        (search.rows(R.id.addresses_list, R.id.address_title).single().parent as View).performClick()

        TestBackend.await { map.text(R.id.tv_address) == "Тверская ул., 15" }
        assertEquals(55.7610, map.map().cameraPosition.target.latitude, 1e-6)
    }
}
