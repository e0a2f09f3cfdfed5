package ru.obterel.android.orders

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.orders.OrdersKit.answer
import ru.obterel.android.orders.OrdersKit.await
import ru.obterel.android.orders.OrdersKit.cartLines
import ru.obterel.android.orders.OrdersKit.find
import ru.obterel.android.orders.OrdersKit.item
import ru.obterel.android.orders.OrdersKit.orders
import ru.obterel.android.orders.OrdersKit.shown
import ru.obterel.android.orders.OrdersKit.text
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.FinishedOrderFragment
import ru.obterel.android.view.fragment.RatingOrderRedesignFragment

@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {

    @Before
    fun setUp() {
        OrdersKit.setUp()
        orders.all.clear()
    }

    @After
    fun tearDown() = OrdersKit.tearDown()

    private fun delivered(vararg items: backend.OrdersState.Item) =
        OrdersKit.place("delivery", *items).also { order -> repeat(3) { orders.advance(order) } }

    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.button(text: String): Button {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first { it is Button && it.isShown } as Button
    }

    @Test
    fun finishedOrderShowsItsDetailsAndRepeatsWithoutWhatIsOutOfStock() {
        val order = delivered(item(401, "Солянка", 1, 350f), item(402, "Морс", 2, 120f))
        orders.stopList += 402
        val screen = OrdersKit.open(AppScreens.alternateOrderScreen(order.id))
        await { screen.shown(R.id.orderButtonsLayout) }
        assertEquals("Заказ № ${order.id}", screen.text(R.id.titleOrder))
        assertEquals("Доставлен", screen.text(R.id.statusText))
        assertEquals("Ленинский проспект, 30", screen.text(R.id.addressText))
        assertEquals("789", screen.text(R.id.totalValue))
        assertTrue(screen.shown(R.id.rating))

        screen.find<Button>(R.id.repeatButton).performClick()
        OrdersKit.idle()
        answer()
        await { OrdersKit.latestDialogText().contains("Морс") }
        answer()
        await { ("Солянка" to 1) in cartLines() }
        assertFalse(cartLines().any { it.first == "Морс" })
    }

    @Test
    fun historyListsOrdersPageByPageAndOpensOneOnTap() {
        val first = delivered(item(411, "Хинкали"))
        repeat(11) { delivered(item(412, "Манты")) }
        val screen = OrdersKit.open(AppScreens.ordersHistoryScreen())
        val list = screen.find<RecyclerView>(R.id.recyclerView)
        await { list.adapter!!.itemCount == 10 }
        screen.find<NestedScrollView>(R.id.scrollView).scrollTo(0, 100_000)
        await { list.adapter!!.itemCount == 12 }

        list.scrollToPosition(11)
        OrdersKit.idle()
        list.row(11).performClick()
        OrdersKit.idle()
        assertEquals(first.id, (OrdersKit.top() as FinishedOrderFragment).requireArguments().getInt("order_id"))
    }

    @Test
    fun emptyHistoryAndRetryAfterAnError() {
        TestBackend.backend.failNext("orders/list", 500)
        val screen = OrdersKit.open(AppScreens.ordersHistoryScreen())
        await { screen.find<View>(R.id.buttonRetry).isShown }
        screen.find<Button>(R.id.buttonRetry).performClick()
        await { screen.shown(R.id.layoutEmpty) }
        assertFalse(screen.find<View>(R.id.buttonRetry).isShown)
    }

    @Test
    fun ratesAnOrderFromTheHistory() {
        val order = delivered(item(421, "Шашлык"), item(422, "Лаваш"))
        val screen = OrdersKit.open(AppScreens.ordersHistoryScreen())
        val list = screen.find<RecyclerView>(R.id.recyclerView)
        await { list.adapter!!.itemCount == 1 }
        list.row(0).button("Оценить").performClick()
        OrdersKit.idle()
        val rating = screen.childFragmentManager.findFragmentByTag("RatingOrderRedesign") as RatingOrderRedesignFragment
        val dishes = rating.find<RecyclerView>(R.id.dishRatingItemsList)
        await { dishes.adapter!!.itemCount == 2 }

        rating.find<RatingBar>(R.id.scoreBar).rating = 4f
        OrdersKit.idle()
        assertEquals("Что пошло не так?", rating.text(R.id.titleOrderScore))
        val criteria = rating.find<RecyclerView>(R.id.orderScoresRecycler)
        (criteria.findViewHolderForAdapterPosition(1)!!.itemView as CheckBox).performClick()
        dishes.row(0).button("Невкусно").performClick()
        rating.find<EditText>(R.id.feedbackInput).setText("Холодный")
        rating.find<SwitchCompat>(R.id.feedbackAnonymitySwitch).performClick()
        rating.find<Button>(R.id.submitButton).performClick()

        await { order.score != null && !rating.isAdded }
        val contents = order.score!!.contents!!
        assertEquals(4, contents.score)
        assertEquals(listOf("Опоздали"), contents.savedCriteria!!.map { it.title })
        assertEquals("Холодный", contents.feedback)
        assertTrue(contents.anonymous)
        assertEquals(listOf(421 to 1), order.score!!.items.map { it.productId to it.score })
    }
}
