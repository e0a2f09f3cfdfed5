/*
 * Checks order screens opened through the router. It covers a finished order's details and repeat,
 * the paged history list, an empty list after a retried error, and rating an order from the
 * history. It extends OrdersTest, using its setUp and helpers to place orders on the backend, open
 * screens and wait. setUp here also empties the backend's orders, so each test counts only what it
 * places. Assertions read the rendered views and the backend records the app changes, such as cart
 * lines and the order's saved score.
 */
package ru.obterel.android.orders

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.FinishedOrderFragment

class OrderHistoryTest : OrdersTest() {

    override fun setUp() {
        // The base setup runs first, and only then are the orders cleared.
        super.setUp()
        orders.all.clear()
    }

    /**
     * The !! throws when no row is bound at that position.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.tap(text: String) {
        val found = ArrayList<View>()
        // With this flag, views whose text contains the string match, ignoring case.
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // The first visible Button among the matches is clicked; first() throws if there is none.
        found.first { it is Button && it.isShown }.performClick()
        idle()
    }

    @Test
    fun finishedOrderShowsItsDetailsAndRepeatsWithoutWhatIsOutOfStock() {
        val order = place("delivery", item(202, "Солянка", 1, 350f), item(301, "Морс клюквенный", 2, 120f), steps = 3)
        // Product 301 goes on the stop list, so repeating the order must leave it out.
        orders.stopList += 301
        val screen = open(AppScreens.finishedOrderScreen(order.id))
        await { screen.shown(R.id.orderButtonsLayout) }
        val shown = listOf(R.id.titleOrder, R.id.statusText, R.id.addressText, R.id.totalValue).map(screen::text)
        assertEquals(listOf("Заказ № ${order.id}", "Доставлен", "Ленинский проспект, 30", "789"), shown)
        assertTrue(screen.shown(R.id.rating))

        screen.click(R.id.repeatButton)
        // The first confirmation accepts the repeat; a second dialog then names the out-of-stock
        // drink and must be confirmed too.
        confirm()
        await { dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.contains("Морс") }
        confirm()
        await { ("Солянка" to 1) in cartLines() }
        // Only the available dish reaches the cart, with its original quantity of 1.
        assertFalse(cartLines().any { it.first == "Морс клюквенный" })
    }

    @Test
    fun historyListsOrdersPageByPageAndOpensOneOnTap() {
        val first = place("delivery", item(411, "Хинкали"), steps = 3)
        // This customer has twelve orders: one of type "delivery" and eleven of type "self".
        repeat(11) { place("self", item(412, "Манты"), steps = 3) }
        // another customer's order is not in this one's history
        place("self", item(413, "Плов"), steps = 3).customer = "another"
        val screen = open(AppScreens.ordersHistoryScreen())
        val list = screen.find<RecyclerView>(R.id.recyclerView)
        // The first page holds 10 orders, and scrolling to the bottom of the scroll view loads the
        // other 2.
        await { list.adapter!!.itemCount == 10 }
        screen.find<NestedScrollView>(R.id.scrollView).scrollTo(0, 100_000)
        await { list.adapter!!.itemCount == 12 }

        // The first placed order sits at position 11, the last row, so the list runs from newest
        // to oldest; tapping the row opens that order's details.
        list.row(11).performClick()
        idle()
        assertEquals(first.id, (top() as FinishedOrderFragment).requireArguments().getInt("order_id"))
    }

    @Test
    fun emptyHistoryAndRetryAfterAnError() {
        TestBackend.backend.failNext("orders/list", 500)
        val screen = open(AppScreens.ordersHistoryScreen())
        // The first list request fails, so retry is shown; setUp left no orders, so the retried
        // request finds an empty list.
        await { screen.shown(R.id.buttonRetry) }
        screen.click(R.id.buttonRetry)
        await { screen.shown(R.id.layoutEmpty) }
        assertFalse(screen.shown(R.id.buttonRetry))
    }

    @Test
    fun ratesAnOrderFromTheHistory() {
        val order = place("delivery", item(421, "Шашлык"), item(422, "Лаваш"), steps = 3)
        val screen = open(AppScreens.ordersHistoryScreen())
        val list = screen.find<RecyclerView>(R.id.recyclerView)
        await { list.adapter!!.itemCount == 1 }
        list.row(0).tap("Оценить")
        // The rating form is a child fragment of the history screen, found by its tag.
        val rating = screen.childFragmentManager.findFragmentByTag("RatingOrderRedesign")!!
        val dishes = rating.find<RecyclerView>(R.id.dishRatingItemsList)
        // There is one dish row for each product in the order.
        await { dishes.adapter!!.itemCount == 2 }

        // A score of 4 turns the heading into the question about what went wrong.
        rating.find<RatingBar>(R.id.scoreBar).rating = 4f
        idle()
        assertEquals("Что пошло не так?", rating.text(R.id.titleOrderScore))
        // Criterion row 1 is the one saved as "Опоздали", as checked below.
        rating.find<RecyclerView>(R.id.orderScoresRecycler).row(1).performClick()
        dishes.row(0).tap("Невкусно")
        rating.find<EditText>(R.id.feedbackInput).setText("Холодный")
        rating.click(R.id.feedbackAnonymitySwitch)
        rating.click(R.id.submitButton)

        // Waits until the backend has the score and the form has closed.
        await { order.score != null && !rating.isAdded }
        val contents = order.score!!.contents!!
        assertEquals(listOf(4, "Опоздали", "Холодный", true), listOf(contents.score, contents.savedCriteria!!.single().title, contents.feedback, contents.anonymous))
        // Only the dish that was marked is rated: product 421 with score 1, while 422, left
        // untouched, is absent.
        assertEquals(listOf(421 to 1), order.score!!.items.map { it.productId to it.score })
    }
}
