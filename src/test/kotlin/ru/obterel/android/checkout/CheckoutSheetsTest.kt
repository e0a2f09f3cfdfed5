/*
 * Shows checkout sheets directly over a MainActivity built for a returning user, then checks their
 * texts and the answers they post. Dialog fragments are shown through show under the tag "sheet".
 * Their answers are caught as fragment results on the activity's manager and collected into lists
 * that grow as results arrive. BonusesSheet is a view added to the activity's content view rather
 * than a fragment. The address dialog writes to a cart held by CartApp, which the test reads back
 * after the dialog closes. The "ru" qualifier makes the texts come from the Russian resources.
 */
package ru.obterel.android.checkout

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import entity.AddressModel
import model.Address
import model.Cart
import model.DeliveryType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.cart.CartApp
import ru.obterel.android.cart.CartApp.Companion.await
import ru.obterel.android.feature.cart.confirmation.dialog.address.AddressesConfirmationDialog
import ru.obterel.android.view.component.design_system.GoulashTextInputLayout
import ru.obterel.android.testing.returningUser
import ui.modal.BonusesSheet
import ui.modal.CheckAddressModal
import ui.modal.DeliveryTimeModal

/** The checkout's sheets that no screen opens yet, shown over the app as a screen would show them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
class CheckoutSheetsTest {

    /**
     * Built on first use in each test. returningUser() runs first so the activity starts as that
     * user, and the activity is launched with the package's own launch intent.
     */
    private val activity: MainActivity by lazy {
        returningUser()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }
    private val fragments get() = activity.supportFragmentManager

    /**
     * Waits for the view so that text lookups made right after don't hit a null view.
     */
    private fun <T : DialogFragment> show(sheet: T): T {
        sheet.show(fragments, "sheet")
        await { sheet.view != null }
        return sheet
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** The results posted under the key, in order. */
    private fun results(requestKey: String, resultKey: String) = mutableListOf<Boolean>().also { posted ->
        fragments.setFragmentResultListener(requestKey, activity) { _, bundle -> posted += bundle.getBoolean(resultKey) }
    }

    @Test
    fun theTimeSheetTellsHowLongADeliveryTakesAndWhenAPickupIsReady() {
        // The listener is registered before the sheet is shown so the confirm result can't be
        // missed.
        val confirmed = results(DeliveryTimeModal.REQUEST_KEY, DeliveryTimeModal.RESULT_KEY)
        // A delivery that started a minute ago with 1 800 seconds is shown as 1 800 / 60 = 30
        // minutes.
        val delivery = show(DeliveryTimeModal.newInstance(DeliveryType.DELIVERY.ordinal, Date(System.currentTimeMillis() - 60_000), 1_800, "Europe/Moscow"))
        assertEquals("Доставка за 30 мин", delivery.text(R.id.deliveryTimeText))
        assertEquals("Время указано примерно и может измениться", delivery.text(R.id.deliveryTimeStatus))
        delivery.requireView().findViewById<View>(R.id.deliveryTimeConfirm).performClick()
        await { !delivery.isAdded }
        // Confirming closes the sheet and posts true exactly once.
        assertEquals(listOf(true), confirmed)

        // This is 14:00 today in Moscow time, the same zone the sheet is given, so the shown time
        // is 14:00 wherever the test runs.
        val two = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow")).apply { set(Calendar.HOUR_OF_DAY, 14); set(Calendar.MINUTE, 0) }.time
        val pickup = show(DeliveryTimeModal.newInstance(DeliveryType.SELF.ordinal, two, null, "Europe/Moscow"))
        assertEquals("Самовывоз к 14:00", pickup.text(R.id.deliveryTimeText))
        // For a pickup, the collect-in-restaurant line comes before the approximate-time note,
        // separated by a blank line.
        assertEquals("Заберите заказ в ресторане\n\nВремя указано примерно и может измениться", pickup.text(R.id.deliveryTimeStatus))
    }

    @Test
    fun theAddressCheckSheetShowsTheAddressAndAnswersWhetherItIsRight() {
        val answers = results(CheckAddressModal.REQUEST_KEY, CheckAddressModal.RESULT_KEY)
        // The house "7" is joined to the street with a space, and the last argument, false, gives
        // the delivery title.
        val delivery = show(CheckAddressModal.newInstance("Тверская ул.", "7", false))
        assertEquals(listOf("Тверская ул. 7", "Доставим заказ по адресу"), listOf(delivery.text(R.id.checkAddressText), delivery.text(R.id.checkAddressTitle)))
        delivery.requireView().findViewById<View>(R.id.checkAddressDecline).performClick()
        await { !delivery.isAdded }
        // Declining posts false.
        assertEquals(listOf(false), answers)

        // With an empty house only the street is shown, and true gives the pickup title.
        val pickup = show(CheckAddressModal.newInstance("Тверская ул.", "", true))
        assertEquals(listOf("Тверская ул.", "Заберёте заказ по адресу"), listOf(pickup.text(R.id.checkAddressText), pickup.text(R.id.checkAddressTitle)))
        pickup.requireView().findViewById<View>(R.id.checkAddressConfirm).performClick()
        await { !pickup.isAdded }
        // Only the last answer is checked, because the list still holds the earlier false.
        assertEquals(true, answers.last())
    }

    @Test
    fun theBonusesSheetShowsThePercentAndTheBonusesAndTellsWhenItIsHidden() {
        // BonusesSheet adds its view as the content view's last child, which is how shown and the
        // later lookup find it.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        fun shown(percent: Int, bonuses: Int): View {
            BonusesSheet(content).apply { showBonuses(percent, bonuses); expand() }
            return content.getChildAt(content.childCount - 1)
        }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

        val few = shown(10, 25)
        // 25 bonuses take the plural form.
        assertEquals(listOf("10% от суммы заказа вернётся бонусами", "+ 25 бонусов"), listOf(few.text(R.id.bonusesInfo), few.text(R.id.bonusesCount)))

        var hidden = 0
        val sheet = BonusesSheet(content)
        // The callback counts how many times the sheet reports that it is hidden.
        sheet.setCallback(object : BonusesSheet.DismissCallback {
            override fun onHidden() { hidden++ }
        })
        sheet.showBonuses(5, 1)
        sheet.expand()
        val one = content.getChildAt(content.childCount - 1)
        // One bonus takes the singular form.
        assertEquals(listOf("5% от суммы заказа вернётся бонусами", "+ 1 бонус"), listOf(one.text(R.id.bonusesInfo), one.text(R.id.bonusesCount)))
        val behavior = BottomSheetBehavior.from(one.findViewById<View>(R.id.bonusesSheet))
        // The state is set to hidden only after the expansion has finished.
        await { behavior.state == BottomSheetBehavior.STATE_EXPANDED }
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        // Hiding must call the callback once and remove the sheet's view from the content view.
        await { hidden == 1 }
        assertEquals(null, one.parent)
    }

    @Test
    fun theFeatureAddressDialogSavesTheFlatsDetailsOrAPrivateHouse() {
        // A CartApp whose cart holds the Tverskaya address; the dialog edits this address.
        val app = CartApp()
        val tverskaya = Address(id = 5, cityId = 1, street = "Тверская ул.", house = "7", flat = "5", latitude = 55.7585, longitude = 37.6118)
        app.cart { place = Cart(id = id, cityId = 1, deliveryType = DeliveryType.DELIVERY, address = tverskaya) }
        fun Fragment.field(id: Int) = requireView().findViewById<GoulashTextInputLayout>(id)

        val flat = show(AddressesConfirmationDialog.newInstance(AddressModel("Тверская ул., 7", "Москва", flat = "5")))
        // The title, subtitle and flat all come from the AddressModel passed in.
        assertEquals(listOf("Тверская ул., 7", "Москва", "5"), listOf(flat.text(R.id.title), flat.text(R.id.subtitle), flat.field(R.id.editAddressFlatTil).text.toString()))
        flat.field(R.id.editAddressFlatTil).setText("12")
        flat.field(R.id.editAddressEntranceTil).setText("2")
        flat.field(R.id.editAddressFloorTil).setText("3")
        flat.field(R.id.editAddressIntercomTil).setText("12К")
        flat.requireView().findViewById<View>(R.id.editAddressButton).performClick()
        await { !flat.isAdded }
        // Saving writes the four fields into the cart's address and keeps the address an
        // apartment.
        assertEquals(listOf("12", "2", "3", "12К", false), app.cart { place.address!!.let { listOf(it.flat, it.entrance, it.floor, it.intercom, it.isPrivateHouse) } })

        val house = show(AddressesConfirmationDialog.newInstance(AddressModel("Тверская ул., 7", flat = "12")))
        // Turning on the private-house switch hides the flat field.
        house.requireView().findViewById<SwitchCompat>(R.id.deliveryToPrivateHouse).performClick()
        assertEquals(View.GONE, house.field(R.id.editAddressFlatTil).visibility)
        house.requireView().findViewById<View>(R.id.editAddressButton).performClick()
        await { !house.isAdded }
        // A private house is saved with the flat "ч/д" and isPrivateHouse true, replacing the flat
        // 12 the dialog was given.
        assertEquals(listOf("ч/д", true), app.cart { place.address!!.let { listOf(it.flat, it.isPrivateHouse) } })
    }
}
