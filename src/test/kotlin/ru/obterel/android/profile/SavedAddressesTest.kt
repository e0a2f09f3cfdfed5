package ru.obterel.android.profile

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import model.Address
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.component.design_system.GoulashTextInputLayout
import ru.obterel.android.view.dialog.EditAddressesDialog
import ru.obterel.android.view.fragment.SavedAddressesRedesignFragment

@RunWith(RobolectricTestRunner::class)
class SavedAddressesTest {

    private val t = ProfileTesting()
    private var userId = 0
    private lateinit var screen: SavedAddressesRedesignFragment
    private val list get() = screen.view<RecyclerView>(R.id.addresses)
    private val stored get() = t.backend.state.addresses.getValue(userId)

    @Before
    fun openAddresses() {
        userId = t.signIn()
        t.backend.state.addresses[userId] = mutableListOf(
            Address(id = t.backend.state.nextId(), street = "Ленина", house = "1", flat = "5", entrance = "2", floor = "3", userId = userId),
            Address(id = t.backend.state.nextId(), street = "Мира", house = "10", flat = "7", userId = userId),
            Address(id = t.backend.state.nextId(), street = "Садовая", house = "4", flat = "12", userId = userId)
        )
        t.launch()
        screen = t.open(AppScreens.savedAddressesScreen())
        t.await { list.adapter?.itemCount == 3 }
    }

    /** Swipes a row away, as the list's swipe-to-delete sees it. */
    private fun swipe(position: Int) {
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (callback as ItemTouchHelper.Callback).onSwiped(list.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
        t.idle()
    }

    private fun row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun isHighlighted(position: Int) = (row(position).background as ColorDrawable).color == screen.resources.getColor(R.color.highlight, null)

    private fun openDialog(position: Int): EditAddressesDialog {
        t.click(row(position))
        return screen.childFragmentManager.findFragmentByTag("EDIT_ADDRESSES_DIALOG") as EditAddressesDialog
    }

    private fun EditAddressesDialog.input(id: Int) = view<EditText>(id)

    @Test
    fun listSwipeDeletesAFailedDeletePutsTheRowBackAndATapOpensTheAddress() {
        assertEquals("Ленина, 1", row(0).findViewById<android.widget.TextView>(R.id.addressTitle).text)

        swipe(1)
        t.await { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Ленина", "Садовая"), stored.map { it.street })

        t.backend.failNext("address/delete", 500)
        swipe(0)
        t.await { isHighlighted(0) }
        assertEquals(2, list.adapter?.itemCount)
        assertEquals(2, stored.size)

        val dialog = openDialog(1)
        assertEquals("Садовая", dialog.input(R.id.editAddressStreetInput).text.toString())
        assertEquals("12", dialog.input(R.id.editAddressApartmentInput).text.toString())
    }

    @Test
    fun privateHouseIsSavedWithoutFlatAndRemoveAsksFirst() {
        val dialog = openDialog(0)
        dialog.input(R.id.editAddressHouseInput).setText("1а")
        t.click(dialog.view(R.id.editAddressTypeSwitch))
        assertEquals(View.GONE, dialog.view<View>(R.id.editAddressApartmentTil).visibility)
        t.click(dialog.view(R.id.editAddressSaveButton))

        t.await { stored[0].flat == "ч/д" }
        assertEquals("1а", stored[0].house)
        assertNull(stored[0].entrance)
        assertNull(stored[0].floor)
        assertTrue(stored[0].isPrivateHouse)
        t.await { isHighlighted(0) && row(0).findViewById<android.widget.TextView>(R.id.addressDetails).text == "частный дом" }
        assertEquals("Адрес сохранён", ShadowToast.getTextOfLatestToast())

        val removing = openDialog(2)
        t.click(removing.view(R.id.editAddressRemoveButton))
        (t.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        t.await { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Ленина", "Мира"), stored.map { it.street })
    }

    @Test
    fun emptyHouseAndFlatShowTheirErrors() {
        val dialog = openDialog(1)
        dialog.input(R.id.editAddressHouseInput).setText("")
        t.click(dialog.view(R.id.editAddressSaveButton))
        assertTrue(dialog.view<GoulashTextInputLayout>(R.id.editAddressFlatTil).isErrorEnabled)

        dialog.input(R.id.editAddressHouseInput).setText("10")
        dialog.input(R.id.editAddressApartmentInput).setText("")
        t.click(dialog.view(R.id.editAddressSaveButton))
        assertTrue(dialog.view<GoulashTextInputLayout>(R.id.editAddressApartmentTil).isErrorEnabled)
        assertFalse(dialog.view<GoulashTextInputLayout>(R.id.editAddressFlatTil).isErrorEnabled)

        Thread.sleep(300)
        assertEquals("7", stored[1].flat)
    }
}
