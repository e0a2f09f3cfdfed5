/*
 * Shared helpers for the catalog tests. launchHome starts MainActivity from the launcher intent as
 * a returning user and polls, with the clock advancing, until the HomeFragment inside MainFragment
 * shows its catalog rows and, by default, the cart's address. The View extensions find a text
 * view, walk up from a text to its list row, and read or click views by id. backendCart reads the
 * backend's cart through the cart id that appCache holds.
 */
package ru.obterel.android.catalog

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.CartDeliveryFragment
import ru.obterel.android.testing.returningUser
import ru.obterel.android.view.fragment.HomeFragment
import ru.obterel.android.view.fragment.MainFragment

/**
 * Starts the app from its launcher (with these extras) and waits for the catalog on its home
 * screen, and for its cart unless the backend can't give one.
 */
fun launchHome(withCart: Boolean = true, extras: Intent.() -> Unit = {}): HomeFragment {
    // The value is not used; the backend property is read before the app starts making requests.
    TestBackend.backend
    returningUser()
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    var home: HomeFragment? = null
    // From the launcher the launch screen leads there, once its animation has run; with a cart
    // that holds lines it opens the cart over it, and the user goes back to the menu.
    TestBackend.await(advanceClock = true) {
        // Each poll backs out of a cart opened over the menu, returning to the main screen.
        if (activity.screen() is CartDeliveryFragment) activity.onBackPressedDispatcher.onBackPressed()
        home = (activity.screen() as? MainFragment)?.childFragmentManager?.findFragmentById(R.id.main_container) as? HomeFragment
        // The catalog with its rows on screen (the list has no room for them until the settings'
        // answer hides the notification above it), and the cart it shows (the address line).
        val list = home?.view?.findViewById<RecyclerView>(R.id.catalogMainRecycler)
        // With no pending adapter updates, the laid-out rows match the adapter's latest three
        // items.
        list?.adapter?.itemCount == 3 && !list.hasPendingAdapterUpdates() && list.childCount > 0 &&
            (!withCart || home?.view?.findViewById<TextView>(R.id.addressView)?.text?.isNotEmpty() == true)
    }
    // home is non-null once the wait ends, since the condition can only hold with a list taken
    // from it.
    return home!!
}

fun FragmentActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)

fun appCache() = (RuntimeEnvironment.getApplication() as ObterelApplication).getAppComponent()!!.appCache()

/** The cart the backend holds for this app. */
fun backendCart() = TestBackend.backend.state.let { synchronized(it) { it.carts[appCache().cartId]?.toCart(it) } }

fun View.withText(text: String): TextView? = when {
    // The text must match in full. The search is depth-first, so the first match in child order
    // wins.
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** The row, in a list of products or of past queries, that shows the name. */
fun View.row(name: String): View {
    // This throws if no view shows the name. Otherwise it climbs until the parent is one of the
    // three lists, so the result is that list's direct child, the row itself.
    var view: View = withText(name)!!
    while ((view.parent as View).id !in listOf(R.id.recycler, R.id.searchRv, R.id.historyRv)) view = view.parent as View
    return view
}

fun View.click(id: Int) = findViewById<View>(id).performClick()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
