/*
 * Robolectric tests of the bonus card registration screen that the push opens. Each test signs in
 * a ShopState.User, waits for the form to load, fills or leaves fields, submits, and checks both
 * the screen and that same User object, which the backend replacement changes in place.
 * registration is the shared start. Its wait marks the point where the form has been filled from
 * the user. Valid input leads to BonusDetailsFragment; invalid input leads to a toast and field
 * errors, with no card issued.
 */
package ru.obterel.android.bonus

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import backend.ShopState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.bonus.BonusTestSupport.awaitScreen
import ru.obterel.android.bonus.BonusTestSupport.awaitShown
import ru.obterel.android.bonus.BonusTestSupport.idle
import ru.obterel.android.bonus.BonusTestSupport.openBonusCard
import ru.obterel.android.bonus.BonusTestSupport.signIn
import ru.obterel.android.databinding.DialogSelectGenderBinding
import ru.obterel.android.databinding.FragmentBonusProgramBinding
import ru.obterel.android.databinding.FragmentBonusDetailsBinding
import ru.obterel.android.databinding.FragmentRegistrationBonusBinding
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.registration.RegistrationBonusFragment
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.fragment.BonusProgramFragment
import ui.dialogs.SelectGenderDialog

@RunWith(RobolectricTestRunner::class)
class RegistrationBonusTest {

    private fun registration(user: ShopState.User): Pair<RegistrationBonusFragment, FragmentRegistrationBonusBinding> {
        signIn(user)
        val screen = openBonusCard<RegistrationBonusFragment>()
        val form = FragmentRegistrationBonusBinding.bind(screen.requireView())
        // The form counts as loaded when the progress layout is gone and the promotion text is
        // set. The terms link test reads spans from that text, so it must be filled first.
        TestBackend.await { form.progressLayout.root.visibility == View.GONE && form.inputPromotion.text.isNotEmpty() }
        return screen to form
    }

    @Test
    fun registeringAddsTheCardAndShowsIt() {
        val user = ShopState.User(name = "Анна", phone = "79001234567")
        val (screen, form) = registration(user)
        // The stored phone 79001234567 shows formatted as +7 (900) 123-45-67 and is locked, since
        // the user already has one.
        assertEquals("+7 (900) 123-45-67", form.inputPhone.text.toString())
        assertFalse(form.inputPhone.isEnabled)
        assertEquals("Анна", form.inputName.text.toString())
        awaitShown { form.birthdayPromotion }

        form.inputEmail.setText("anna@example.ru")
        form.inputGender.performClick()
        idle()
        // The gender picker is a child dialog of the screen, found by its tag. The idle() before
        // it lets the click's fragment transaction run.
        val genders = screen.childFragmentManager.findFragmentByTag("ru.goulash.sytyikorol.SelectGenderDialog") as SelectGenderDialog
        DialogSelectGenderBinding.bind(genders.requireView()).genderFemale.performClick()
        idle()
        assertEquals("Женский", form.inputGender.text.toString())
        form.inputBirthday.performClick()
        idle()
        // The birthday picker is a plain dialog, so its apply button is found on the latest
        // dialog. Applying the preset date is enough to fill the field.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.applyBtn).performClick()
        idle()
        assertFalse(form.inputBirthday.text.isNullOrEmpty())

        form.submitButton.performClick()

        val card = awaitScreen<BonusDetailsFragment>(screen.requireActivity() as MainActivity)
        val cardView = FragmentBonusDetailsBinding.bind(card.requireView())
        awaitShown { cardView.parentLayout }
        // The expected number is built from the backend's card count after issuing; for example, a
        // count of 1 gives 7700 0001. The backend wrote the card, the email and gender code 2 for
        // the female choice into this same user object.
        assertEquals("7700 %04d".format(BonusTestSupport.backend.state.bonusCardCount), user.bonusCard)
        assertEquals("anna@example.ru", user.email)
        assertEquals(2, user.gender)
        assertEquals(user.bonusCard, cardView.cardNumber.text.toString())
        TestBackend.await { ShadowToast.getTextOfLatestToast() == "Анна, бонусная карта оформлена" }
    }

    @Test
    fun aCustomerWithoutAPhoneTypesIt() {
        // With no phone stored, the phone field stays editable. Every other field is prefilled, so
        // the phone is the only thing the test has to supply.
        val user = ShopState.User(name = "Анна", email = "anna@example.ru", gender = 2, birthday = java.util.Date(0))
        val (screen, form) = registration(user)
        assertTrue(form.inputPhone.isEnabled)

        form.inputPhone.setText("+7 900 123-45-67")
        form.submitButton.performClick()

        awaitScreen<BonusDetailsFragment>(screen.requireActivity() as MainActivity)
        assertEquals("7700 %04d".format(BonusTestSupport.backend.state.bonusCardCount), user.bonusCard)
    }

    @Test
    fun emptyFieldsAreMarkedAndListed() {
        val user = ShopState.User(phone = "79001234567")
        val (_, form) = registration(user)

        form.submitButton.performClick()
        idle()

        // Only the phone came with the user, so the toast lists the four other fields in form
        // order, and only those fields get errors.
        assertEquals("Заполните поля: Имя, Email, Пол, Дата рождения", ShadowToast.getTextOfLatestToast())
        assertNotNull(form.inputName.error)
        assertNotNull(form.inputEmail.error)
        assertNotNull(form.inputGender.error)
        assertNotNull(form.inputBirthday.error)
        assertNull(form.inputPhone.error)
        assertNull(user.bonusCard)
    }

    @Test
    fun anInvalidEmailIsMarked() {
        // A stored gender and birthday lock their fields, so the malformed email is the only thing
        // blocking submission.
        val user = ShopState.User(name = "Анна", phone = "79001234567", email = "anna@", gender = 1, birthday = java.util.Date(0))
        val (_, form) = registration(user)
        assertFalse(form.inputGender.isEnabled)
        assertFalse(form.inputBirthday.isEnabled)

        form.submitButton.performClick()
        idle()

        assertEquals("Неверный email", ShadowToast.getTextOfLatestToast())
        assertNotNull(form.inputEmail.error)
        assertNull(form.inputName.error)
        assertNull(user.bonusCard)
    }

    @Test
    fun theTermsLinkOpensTheProgramWithItsItemsAndRules() {
        val (screen, form) = registration(ShopState.User(name = "Анна", phone = "79001234567"))
        // The terms text carries clickable spans. The first one opens the program screen inside
        // the registration screen's placeContainer.
        val links = (form.inputPromotion.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }

        links.first().onClick(form.inputPromotion)

        TestBackend.await { screen.childFragmentManager.findFragmentById(R.id.placeContainer) is BonusProgramFragment }
        val program = screen.childFragmentManager.findFragmentById(R.id.placeContainer) as BonusProgramFragment
        val view = FragmentBonusProgramBinding.bind(program.requireView())
        // The backend replacement's program has three items, and its title shows the 180-day
        // expiry.
        TestBackend.await { view.recycler.adapter!!.itemCount == 3 }
        assertEquals("Бонусы сгорают через 180 дн.", view.title.text.toString())
        assertEquals("Правила программы", view.description.text.toString())
    }
}
