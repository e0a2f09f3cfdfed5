/*
 * Covers the catalog's sort dialog and the dish search dialog, both opened from the home screen.
 * The search test deletes a history entry on the backend, so restoreHistory puts back the four
 * seeded queries after every test. Lists are read through small extensions: dish titles come from
 * a CatalogAdapter's current list, and history entries come from the laid-out rows of historyRv.
 */
package ru.obterel.android.catalog

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.CatalogAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.dialog.SearchDishDialog
import ru.obterel.android.view.dialog.SortCatalogDialog
import ru.obterel.android.view.fragment.HomeFragment

@RunWith(RobolectricTestRunner::class)
class SortAndSearchTest {

    @After
    fun restoreHistory() {
        // Runs after each test, so the deletion in the search test can't leak into the others. The
        // four entries are seeded in the order the dialog lists them.
        TestBackend.backend.state.searchHistory.apply { clear(); addAll(listOf("пицца", "борщ", "морс", "солянка")) }
    }

    private fun RecyclerView.titles() = (adapter as CatalogAdapter).currentList.map { it.title }

    /**
     * Reads only the rows the RecyclerView currently holds as children, that is, the ones laid
     * out.
     */
    private fun View.history() =
        findViewById<RecyclerView>(R.id.historyRv).let { list -> (0 until list.childCount).map { list.getChildAt(it).text(R.id.query) } }

    private fun HomeFragment.openSearch(): SearchDishDialog {
        requireView().click(R.id.searchButton)
        // Three history rows out of the four seeded ones show that the dialog has loaded. The
        // single() after the wait fails if a second search dialog was added.
        TestBackend.await { childFragmentManager.fragments.filterIsInstance<SearchDishDialog>().firstOrNull()?.view?.history()?.size == 3 }
        return childFragmentManager.fragments.filterIsInstance<SearchDishDialog>().single()
    }

    @Test
    fun pickingASortReSortsTheCatalogAndCloses() {
        val home = launchHome()
        home.requireView().click(R.id.sortButton)
        lateinit var options: RecyclerView
        TestBackend.await {
            val dialog = home.childFragmentManager.fragments.filterIsInstance<SortCatalogDialog>().firstOrNull()
            // The block returns false while the dialog or its list is still missing, so polling
            // goes on.
            options = dialog?.view?.findViewById(R.id.sortRv) ?: return@await false
            options.childCount == 4
        }
        val radios = (0 until 4).map { options.getChildAt(it).findViewById<RadioButton>(R.id.radio) }
        val shown = radios.map { "${it.text}${if (it.isChecked) "*" else ""}" }
        // The four options appear in order, with an asterisk on the checked one: popularity is the
        // default sort.
        assertEquals(listOf("Сначала дешевле", "Сначала дороже", "По популярности*", "По рейтингу"), shown)

        // Picking the second option sorts by price from the highest down. The first category's
        // list must then run from the dearest pizza to the cheapest, and the dialog must close.
        radios[1].performClick()
        // The first row of the main catalog list is a category that holds its own RecyclerView of
        // dishes.
        val pizzas = home.requireView().findViewById<RecyclerView>(R.id.catalogMainRecycler).getChildAt(0).findViewById<RecyclerView>(R.id.recycler)
        TestBackend.await {
            home.childFragmentManager.fragments.none { it is SortCatalogDialog } && pizzas.titles() == listOf("Четыре сыра", "Пепперони", "Маргарита")
        }
    }

    @Test
    fun searchShowsHistoryAndRecommendationsSearchesLiveAndChangesTheCart() {
        val dialog = launchHome().openSearch()
        val view = dialog.requireView()
        val results = view.findViewById<RecyclerView>(R.id.searchRv)
        assertEquals(listOf("пицца", "борщ", "морс"), view.history())
        // With no query typed, the results list shows the recommendations.
        TestBackend.await { results.titles() == listOf("Борщ", "Морс клюквенный") }

        view.findViewById<TextView>(R.id.searchInput).text = "пеп"
        // Typing a query hides the history and shows the live matches.
        TestBackend.await { results.titles() == listOf("Пепперони") && view.findViewById<View>(R.id.historyRv).visibility == View.GONE }
        // Tapping the price adds one to the cart. This must show both in the backend's cart and in
        // the row's quantity.
        view.row("Пепперони").click(R.id.catalogPrice)
        TestBackend.await { backendCart()?.count == 1 && view.row("Пепперони").text(R.id.itemQuantity) == "1" }
        view.row("Пепперони").click(R.id.catalogTitle)
        // Tapping the title opens the product card for that dish, product 102.
        TestBackend.await { dialog.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().singleOrNull()?.productId == 102 }

        view.findViewById<TextView>(R.id.searchInput).text = ""
        TestBackend.await { view.findViewById<View>(R.id.historyRv).visibility == View.VISIBLE && view.history().size == 3 }
        // After an entry is deleted, the fourth seeded query takes its place in the list, and the
        // backend's history loses the entry too.
        view.row("борщ").click(R.id.remove)
        TestBackend.await { view.history() == listOf("пицца", "морс", "солянка") }
        assertEquals(listOf("пицца", "морс", "солянка"), TestBackend.backend.state.searchHistory)
    }
}
