/*
 * Checks the restaurants screen end to end under Robolectric. Each test seeds the shared test
 * backend's cities, creates a cart in one city, starts MainActivity from its launch intent and
 * routes to the restaurants flow. The flow fragment holds either a map or a list fragment in its
 * child container. Helpers wait for whichever one is expected before reading placemarks, the
 * camera, list rows or started dial intents. Every edit to the backend state is made under a lock
 * on that state object, and the cities list is restored after each test.
 */
package ru.obterel.android.departments

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yandex.mapkit.mapview.MapView
import model.Cart
import model.Department
import backend.CartState
import backend.SeedDepartment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.feature.burger.departments.DepartmentsListFragment
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment
import ru.obterel.android.view.fragment.DepartmentsMapFragment
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class DepartmentsTest {

    /**
     * Read through a getter on every access, so the test always works with the backend object
     * TestBackend holds at that moment.
     */
    private val backend get() = TestBackend.backend
    private val app get() = RuntimeEnvironment.getApplication() as ObterelApplication
    private lateinit var activity: MainActivity
    /**
     * Copied when the test instance is built, before any test changes the list; toList gives a
     * separate list, so later edits to the backend's list do not reach this snapshot.
     */
    private val seeded = synchronized(backend.state) { backend.state.cities.toList() }

    /**
     * Runs after every test, passed or failed, so the departments that restaurants() wrote into a
     * city do not carry over into the next test.
     */
    @After
    fun restoreRestaurants() {
        synchronized(backend.state) {
            backend.state.cities.clear()
            backend.state.cities.addAll(seeded)
        }
    }

    /**
     * Builds a department with a fixed name and the given opening-hours lines; a null phone gives
     * contacts without a number.
     */
    private fun restaurant(id: Int, address: String, latitude: Double, longitude: Double, phone: String?, vararg hours: String) =
        Department(id, "Обтерел", address, latitude, longitude, hours.toList(), Department.Contacts(phone))

    /** The backend's restaurants of the city (Moscow: 1, Saint Petersburg: 2). */
    private fun restaurants(cityId: Int, vararg list: Department) =
        synchronized(backend.state) {
            val cities = backend.state.cities
            // An unknown cityId gives -1 here, and the indexed read below then throws, so only
            // cities present in the seed data can be used.
            val index = cities.indexOfFirst { it.id == cityId }
            cities[index] = cities[index].copy(departments = list.map {
                // Converts back to the backend's seed form. Hours are joined with line breaks, so
                // ("Пн–Сб 10:00–21:00", "Вс выходной") becomes one two-line string, and no hours
                // at all become null rather than an empty string. The closed and busy flags are
                // carried over.
                SeedDepartment(it.id, it.name.orEmpty(), it.address, it.latitude, it.longitude,
                    it.workTime.joinToString("\n").ifEmpty { null }, it.contacts.phone, isClosed = it.isClosed, isBusy = it.isBusy)
            })
        }

    /**
     * Restaurant 13 has zero coordinates and no phone: the tests expect it left off the map but
     * shown in the list, without a usable call button.
     */
    private val moscow = listOf(
        restaurant(11, "Тверская ул., 7", 55.7579, 37.6136, "+74950000011", "Пн–Пт 10:00–23:00", "Сб–Вс 11:00–23:00"),
        restaurant(12, "ул. Арбат, 20", 55.7502, 37.5937, "+74950000012", "Ежедневно 10:00–23:00"),
        restaurant(13, "Дмитровское ш., 89", 0.0, 0.0, null, "Ежедневно 10:00–22:00")
    )

    /** Starts the app with the user's cart in the city and opens the restaurants from its router. */
    private fun openRestaurants(cityId: Int = 1): DepartmentsInfoFlowFragment {
        // Moscow is always reseeded with these three, even when the cart belongs to another city,
        // which lets a test show that only the cart's city is listed.
        restaurants(1, *moscow.toTypedArray())
        // Cart ids are 900 plus the city id, so city 2 gets cart 902. The cart is stored on the
        // backend and its id is put into the app cache before launch, so the app loads this cart
        // and its city on start.
        synchronized(backend.state) { backend.state.carts[900 + cityId] = CartState(900 + cityId).apply { place = Cart(id = 900 + cityId, cityId = cityId) } }
        app.getAppComponent()!!.appCache().cartId = 900 + cityId
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        app.getAppComponent()!!.router().navigateTo(AppScreens.departmentsScreen())
        // Navigation completes later, so the container is polled until it holds the flow.
        TestBackend.await { screen() is DepartmentsInfoFlowFragment }
        return screen() as DepartmentsInfoFlowFragment
    }

    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Reified so that "is T" can be checked against the child container; it waits because
     * switching between map and list replaces the child fragment later.
     */
    private inline fun <reified T : Fragment> DepartmentsInfoFlowFragment.shown(): T {
        TestBackend.await { childFragmentManager.findFragmentById(R.id.departments_container) is T }
        return childFragmentManager.findFragmentById(R.id.departments_container) as T
    }

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun DepartmentsMapFragment.map() = requireView().findViewById<MapView>(R.id.map_view).map

    /**
     * Relies on each placemark carrying its Department as user data; the ids come out in the order
     * the placemarks were added.
     */
    private fun DepartmentsMapFragment.markedIds() = map().mapObjects.placemarks.map { (it.userData as Department).id }

    private fun DepartmentsMapFragment.camera() = map().cameraPosition.let { Triple(it.target.latitude, it.target.longitude, it.zoom) }

    /**
     * nextStartedActivity removes the intent it returns, so each call checks the next started
     * activity once; any intent other than a dial gives null.
     */
    private fun dialed(): String? = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_DIAL }?.data?.toString()

    @Test
    fun restaurantsOfTheCartsCityShowOnTheMapThenInTheList() {
        // Both restaurants of city 2 have coordinates, and the first is flagged closed and busy,
        // so its list card shows both badges.
        restaurants(2,
            restaurant(21, "Невский пр-т, 28", 59.9358, 30.3259, "+78120000021", "Ежедневно 10:00–23:00").copy(isClosed = true, isBusy = true),
            restaurant(22, "Литейный пр-т, 10", 59.9470, 30.3480, null, "Пн–Сб 10:00–21:00", "Вс выходной"))
        val flow = openRestaurants(cityId = 2)

        // Only 21 and 22 are marked, although Moscow was seeded too, because the cart is in city
        // 2.
        assertEquals(listOf(21, 22), flow.shown<DepartmentsMapFragment>().markedIds())

        flow.click(R.id.departments_mode_list)
        val list = flow.shown<DepartmentsListFragment>().requireView().findViewById<RecyclerView>(R.id.departments_recycler)
        // The recycler binds rows during layout, so the test waits until both rows are children
        // before reading them.
        TestBackend.await { list.childCount == 2 }
        assertEquals("Невский пр-т, 28", list.getChildAt(0).findViewById<TextView>(R.id.list_item_department_address).text)
        assertEquals("Закрыт Много заказов", list.getChildAt(0).findViewById<TextView>(R.id.list_item_department_badges).text)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.list_item_department_badges).visibility)
        assertEquals("Часы работы:\nПн–Сб 10:00–21:00\nВс выходной",
            list.getChildAt(1).findViewById<TextView>(R.id.list_item_department_times).text)

        flow.click(R.id.departments_mode_map)
        flow.shown<DepartmentsMapFragment>()
    }

    @Test
    fun aLoadErrorShowsRetryAndRetryLoadsTheRestaurants() {
        // Only the next request to this path fails, so the retry below receives the seeded data.
        backend.failNext("cities/departments", 500)
        val flow = openRestaurants()

        TestBackend.await { flow.requireView().findViewById<View>(R.id.error).visibility == View.VISIBLE }
        assertEquals(View.GONE, flow.requireView().findViewById<View>(R.id.progress).visibility)

        flow.click(R.id.retry)
        // The retry shows the map with the two Moscow restaurants that have coordinates; 13, at
        // zero coordinates, is not marked.
        assertEquals(listOf(11, 12), flow.shown<DepartmentsMapFragment>().markedIds())
        assertEquals(View.GONE, flow.requireView().findViewById<View>(R.id.error).visibility)
    }

    /**
     * The tall screen configuration lets all three Moscow cards be laid out at once, so childCount
     * reaches 3 and every card can be reached with getChildAt.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun listCardsExpandOneAtATimeAndCallDialsOnlyAKnownPhone() {
        val flow = openRestaurants()
        flow.shown<DepartmentsMapFragment>()
        flow.click(R.id.departments_mode_list)
        val list = flow.shown<DepartmentsListFragment>().requireView().findViewById<RecyclerView>(R.id.departments_recycler)
        TestBackend.await { list.childCount == 3 }
        // Each card holds its own call button, and the button's visibility shows which card is
        // expanded.
        fun call(position: Int) = list.getChildAt(position).findViewById<View>(R.id.button)
        fun expand(position: Int) {
            list.getChildAt(position).performClick()
            // Expanding a card goes through adapter updates, so the test waits until no layout is
            // running and no update is pending before it reads visibilities.
            TestBackend.await { !list.isComputingLayout && !list.hasPendingAdapterUpdates() }
        }

        expand(0)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { call(it).visibility })
        expand(1)
        // Opening the second card collapses the first, so at most one card is expanded at a time.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), (0..2).map { call(it).visibility })

        call(1).performClick()
        assertEquals("tel:+74950000012", dialed())

        expand(2)
        // Restaurant 13 has no phone, so even on its expanded card the call button stays disabled
        // and hidden.
        assertFalse(call(2).isEnabled)
        assertEquals(View.GONE, call(2).visibility)
    }

    @Test
    fun mapMarksRestaurantsAndBackClosesTheTappedOnesSheetBeforeLeaving() {
        val flow = openRestaurants()
        val map = flow.shown<DepartmentsMapFragment>()
        // Before any tap, the camera rests at (55.7558, 37.6173) with zoom 11.
        TestBackend.await { map.camera() == Triple(55.7558, 37.6173, 11f) }
        assertEquals(listOf(11, 12), map.markedIds())

        // Placemarks follow the order of the departments, so index 1 is restaurant 12.
        val arbat = map.map().mapObjects.placemarks[1]
        arbat.tap(arbat.geometry)
        // The tap centres the camera on that restaurant's own coordinates and zooms in to 14.
        TestBackend.await { map.camera() == Triple(55.7502, 37.5937, 14f) }
        assertTrue(map.isSheetOpen)
        assertEquals("ул. Арбат, 20", map.text(R.id.department_info_address))
        assertEquals("Часы работы:\nЕжедневно 10:00–23:00", map.text(R.id.department_info_work_time))
        assertEquals("+74950000012", map.text(R.id.department_info_phone))
        map.click(R.id.call)
        assertEquals("tel:+74950000012", dialed())

        // The title acts as back. The first press only closes the sheet and restores the starting
        // camera, and the flow stays on screen.
        flow.click(R.id.title)
        assertFalse(map.isSheetOpen)
        TestBackend.await { map.camera() == Triple(55.7558, 37.6173, 11f) }
        assertTrue(screen() is DepartmentsInfoFlowFragment)

        // With no sheet open, the same press leaves the flow and returns to the main screen.
        flow.click(R.id.title)
        TestBackend.await { screen() is MainFragment }
    }
}
