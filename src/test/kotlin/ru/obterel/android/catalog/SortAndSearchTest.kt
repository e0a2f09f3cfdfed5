package ru.obterel.android.catalog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.dialog.SearchDishDialog
import ru.obterel.android.view.dialog.SortCatalogDialog
import zg.CatalogItem

@RunWith(RobolectricTestRunner::class)
class SortAndSearchTest {
    private val history = listOf("пицца", "борщ", "морс", "солянка")

    @After
    fun restoreHistory() {
        TestBackend.backend.state.searchHistory.apply { clear(); addAll(history) }
    }

    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun pickingASortReSortsTheCatalogAndCloses() {
        val home = launchHome()
        home.requireView().click(R.id.sortButton)
        lateinit var options: RecyclerView
        TestBackend.await {
            val dialog = home.childFragmentManager.fragments.filterIsInstance<SortCatalogDialog>().firstOrNull()
            options = dialog?.view?.findViewById(R.id.sortRv) ?: return@await false
            options.childCount == 4
        }
        assertEquals(listOf("Сначала дешевле", "Сначала дороже", "По популярности", "По рейтингу"), options.texts(R.id.radio))
        assertTrue((0 until 4).map { options.getChildAt(it).findViewById<android.widget.RadioButton>(R.id.radio).isChecked } == listOf(false, false, true, false))

        options.getChildAt(1).performClick()
        val pizzas = home.requireView().findViewById<RecyclerView>(R.id.catalogMainRecycler).getChildAt(0).findViewById<RecyclerView>(R.id.recycler)
        TestBackend.await {
            home.childFragmentManager.fragments.none { it is SortCatalogDialog } &&
                (pizzas.adapter as app.catalog.CatalogAdapter).currentList.map(CatalogItem::getTitle) == listOf("Четыре сыра", "Пепперони", "Маргарита")
        }
    }

    @Test
    fun searchShowsHistoryAndRecommendationsThenLiveResultsThatChangeTheCart() {
        val home = launchHome()
        home.requireView().click(R.id.searchButton)
        lateinit var dialog: SearchDishDialog
        TestBackend.await {
            dialog = home.childFragmentManager.fragments.filterIsInstance<SearchDishDialog>().firstOrNull() ?: return@await false
            dialog.view?.findViewById<RecyclerView>(R.id.historyRv)?.childCount == 3 && dialog.requireView().withText("Борщ") != null
        }
        val view = dialog.requireView()
        assertEquals(listOf("пицца", "борщ", "морс"), view.findViewById<RecyclerView>(R.id.historyRv).texts(R.id.query))
        val recommended = (view.findViewById<RecyclerView>(R.id.searchRv).adapter as app.catalog.CatalogAdapter).currentList
        assertEquals(listOf("Борщ", "Морс клюквенный"), recommended.map(CatalogItem::getTitle))

        view.findViewById<TextView>(R.id.searchInput).text = "пеп"
        TestBackend.await { view.findViewById<RecyclerView>(R.id.searchRv).childCount == 1 && view.withText("Пепперони") != null }
        assertEquals(View.GONE, view.findViewById<View>(R.id.historyRv).visibility)
        view.row("Пепперони").click(R.id.catalogPrice)
        TestBackend.await { backendCart()?.count == 1 && view.row("Пепперони").findViewById<TextView>(R.id.itemQuantity).text == "1" }

        view.row("Пепперони").click(R.id.catalogTitle)
        TestBackend.await { dialog.childFragmentManager.fragments.filterIsInstance<CartItemDialog>().singleOrNull()?.productId == 102 }
    }

    @Test
    fun aRemovedHistoryEntryGoesAndAnEmptyQueryBringsTheHistoryBack() {
        val home = launchHome()
        home.requireView().click(R.id.searchButton)
        lateinit var view: View
        TestBackend.await {
            view = home.childFragmentManager.fragments.filterIsInstance<SearchDishDialog>().firstOrNull()?.view ?: return@await false
            view.findViewById<RecyclerView>(R.id.historyRv).childCount == 3
        }
        view.row("борщ").click(R.id.remove)
        TestBackend.await { view.findViewById<RecyclerView>(R.id.historyRv).texts(R.id.query) == listOf("пицца", "морс", "солянка") }
        assertEquals(listOf("пицца", "морс", "солянка"), TestBackend.backend.state.searchHistory)

        view.findViewById<TextView>(R.id.searchInput).text = "борщ"
        TestBackend.await { view.findViewById<View>(R.id.historyRv).visibility == View.GONE && view.withText("Борщ") != null }
        view.findViewById<TextView>(R.id.searchInput).text = ""
        TestBackend.await { view.findViewById<View>(R.id.historyRv).visibility == View.VISIBLE }
    }
}
