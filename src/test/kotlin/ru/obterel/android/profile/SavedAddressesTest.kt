/*
 * Tests the saved-addresses screen against the backend replacement. Before each test, a fresh
 * customer gets three stored addresses, and the screen opens once its list shows all three. The
 * helpers trigger the list's swipe callback, tap rows, and open the edit dialog that a tap shows.
 * Changes reach the backend in background calls, so every check of the adapter or of the backend's
 * stored list is awaited, never assumed.
 */
package ru.obterel.android.profile

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import model.Address
import org.junit.Assert.assertEquals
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
    private var token = ""
    private lateinit var screen: SavedAddressesRedesignFragment
    private val list get() = screen.view<RecyclerView>(R.id.addresses)
    /**
     * getValue throws if the backend has no list under token, so this is read only after
     * openAddresses has seeded one.
     */
    private val stored get() = t.state.savedAddresses.getValue(token)

    @Before
    fun openAddresses() {
        token = t.signIn()
        // Every address shares house 1, entrance 2 and floor 3; the flats 5, 7 and 12 tell the
        // rows apart in the dialog.
        t.state.savedAddresses[token] = listOf("Ленина" to "5", "Мира" to "7", "Садовая" to "12").map { (street, flat) ->
            Address(id = t.state.nextId(), street = street, house = "1", flat = flat, entrance = "2", floor = "3")
        }.toMutableList()
        screen = t.open(AppScreens.savedAddressesScreen())
        // The list loads in the background, so nothing is asserted until the adapter holds three
        // rows.
        t.await { list.adapter?.itemCount == 3 }
    }

    private fun swipe(position: Int) {
        // ItemTouchHelper attaches itself to a RecyclerView as an item decoration, so it is found
        // there; single fails unless exactly one is attached.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The helper's private mCallback field is read by reflection so that onSwiped can be
        // called directly, without faking touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (callback as ItemTouchHelper.Callback).onSwiped(list.findViewHolderForAdapterPosition(position)!!, ItemTouchHelper.LEFT)
        t.idle()
    }

    private fun row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * A highlighted row has a ColorDrawable background in R.color.highlight; any other background
     * type throws ClassCastException here.
     */
    private fun isHighlighted(position: Int) = (row(position).background as ColorDrawable).color == screen.resources.getColor(R.color.highlight, null)

    private fun openDialog(position: Int): EditAddressesDialog {
        t.click(row(position))
        // click has already idled the looper, so the dialog is found in the screen's child
        // fragments under this tag.
        return screen.childFragmentManager.findFragmentByTag("EDIT_ADDRESSES_DIALOG") as EditAddressesDialog
    }

    private fun EditAddressesDialog.type(id: Int, text: String) = view<EditText>(id).setText(text)

    private fun EditAddressesDialog.hasError(id: Int) = view<GoulashTextInputLayout>(id).isErrorEnabled

    @Test
    fun listSwipeDeletesAFailedDeletePutsTheRowBackAndATapOpensTheAddress() {
        assertEquals("Ленина, 1", row(0).findViewById<TextView>(R.id.addressTitle).text)
        // Swiping position 1 removes Мира, leaving Ленина and Садовая.
        swipe(1)
        t.await { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Ленина", "Садовая"), stored.map { it.street })

        // The next address/delete answers 500, so swiping Ленина must keep two rows and two stored
        // addresses, with the row highlighted.
        t.backend.failNext("address/delete", 500)
        swipe(0)
        t.await { isHighlighted(0) }
        assertEquals(listOf(2, 2), listOf(list.adapter?.itemCount, stored.size))

        // Row 1 is now Садовая, so its dialog shows flat 12.
        assertEquals("12", openDialog(1).view<EditText>(R.id.editAddressApartmentInput).text.toString())
    }

    @Test
    fun emptyFieldsShowErrorsAPrivateHouseIsSavedWithoutFlatAndRemoveAsksFirst() {
        val dialog = openDialog(0)
        dialog.type(R.id.editAddressHouseInput, "")
        t.click(dialog.view(R.id.editAddressSaveButton))
        assertTrue(dialog.hasError(R.id.editAddressFlatTil))
        dialog.type(R.id.editAddressHouseInput, "1а")
        dialog.type(R.id.editAddressApartmentInput, "")
        t.click(dialog.view(R.id.editAddressSaveButton))
        assertTrue(dialog.hasError(R.id.editAddressApartmentTil))
        // Neither failed save reached the backend, so the stored house is still 1.
        assertEquals("1", stored[0].house)

        // The switch hides the flat field; saving then stores ч/д as the flat, clears entrance and
        // floor, and the row shows частный дом.
        t.click(dialog.view(R.id.editAddressTypeSwitch))
        assertEquals(View.GONE, dialog.view<View>(R.id.editAddressApartmentTil).visibility)
        t.click(dialog.view(R.id.editAddressSaveButton))
        t.await { stored[0].flat == "ч/д" }
        assertEquals(listOf("1а", null, null), with(stored[0]) { listOf(house, entrance, floor) })
        t.await { isHighlighted(0) && row(0).findViewById<TextView>(R.id.addressDetails).text == "частный дом" }
        assertEquals("Адрес сохранён", ShadowToast.getTextOfLatestToast())

        // Remove asks first; only after the confirmation does the third address, Садовая, leave
        // both the list and the backend.
        t.click(openDialog(2).view(R.id.editAddressRemoveButton))
        t.confirm()
        t.await { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Ленина", "Мира"), stored.map { it.street })
    }
}
