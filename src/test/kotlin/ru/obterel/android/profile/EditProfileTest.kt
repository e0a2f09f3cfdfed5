/*
 * Covers the edit-profile flow for a user signed in through ProfileTesting: filling and saving
 * fields, removing the profile, and validation that blocks a save. openProfile opens the screen
 * and waits for the profile to load; the tests then set fields, tap save and read the user record
 * from the backend state.
 */
package ru.obterel.android.profile

import android.widget.DatePicker
import android.widget.EditText
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.feature.profile.EditProfileFlowFragment
import ru.obterel.android.view.component.design_system.GoulashTextInputLayout
import ru.obterel.android.view.fragment.MainFragment
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    private val t = ProfileTesting()
    private lateinit var screen: EditProfileFlowFragment

    private fun openProfile() {
        screen = t.open(AppScreens.editProfileScreen())
        // A non-empty name field shows the profile has loaded before any field is edited.
        t.await { screen.view<EditText>(R.id.regNameInput).text.isNotEmpty() }
    }

    private fun field(id: Int) = screen.view<GoulashTextInputLayout>(id)

    private fun save() = t.click(screen.view(R.id.saveButton))

    @Test
    fun editedProfileIsStoredAndShownAgain() {
        val userId = t.signIn("79161234567")
        openProfile()
        // The signed-in phone 79161234567 is shown formatted and cannot be edited.
        assertEquals("+7 (916) 123-45-67", field(R.id.regPhoneInputLayout).text.toString())
        assertFalse(field(R.id.regPhoneInputLayout).isEnabled)

        field(R.id.nameInputLayout).setText("Пётр")
        field(R.id.emailInputLayout).setText("petr@example.ru")
        t.click(field(R.id.genderInputLayout))
        t.click(t.dialog().findViewById(R.id.gender_female))
        t.click(field(R.id.birthdayInputLayout))
        val picker = t.dialog().findViewById<DatePicker>(R.id.birthdayDatePicker)
        // The picker allows no date later than now.
        assertTrue(picker.maxDate <= System.currentTimeMillis())
        // DatePicker months start at zero, so 4 is May and the stored date is 1990-05-15.
        picker.updateDate(1990, 4, 15)
        t.click(t.dialog().findViewById(R.id.applyBirthdayDate))
        t.click(screen.view(R.id.mailingSwitch))
        t.click(screen.view(R.id.notificationsSwitch))
        save()

        t.await { t.state.users.getValue(userId).name == "Пётр" }
        with(t.state.users.getValue(userId)) {
            // The female choice is stored as gender 2.
            assertEquals(listOf("petr@example.ru", "1990-05-15", 2), listOf(email, birthday?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }, gender))
            assertEquals(listOf(true, true), listOf(newsletter, smsNotifications))
        }
        // loaded again: the birthday, once set, is locked
        t.await { !field(R.id.birthdayInputLayout).isEnabled }
        // The date is shown day first, 15.05.1990.
        assertEquals("15.05.1990", field(R.id.birthdayInputLayout).text.toString())
        assertEquals("Женский", field(R.id.genderInputLayout).text.toString())
    }

    @Test
    fun removingTheProfileSignsOutToTheSignInThatMaySkipToTheMainScreen() {
        t.signIn()
        openProfile()

        t.click(screen.view(R.id.removeProfile))
        // The removal runs only after its confirmation.
        t.confirm()

        t.await { t.shown()?.childFragmentManager?.findFragmentById(R.id.flow_container)?.view != null }
        // After removal the sign-in is shown, with the token and the cached user cleared.
        assertTrue(t.shown() is login.SmsFragment)
        assertNull(t.component.credentialStore().token)
        assertNull(t.component.appCache().user)
        // Skipping the sign-in leads to the main screen without an account.
        t.click(t.shown()!!.childFragmentManager.findFragmentById(R.id.flow_container)!!.view(R.id.skip_button))
        t.await { t.shown() is MainFragment }
    }

    @Test
    fun invalidEmailMissingRequiredBirthdayAndShortPhoneKeepTheProfileUnsaved() {
        // The 7-digit phone is too short, the one problem left once email and birthday are fixed.
        val userId = t.signIn("7916123")
        // Set before the screen opens, so the loaded profile requires a birthday.
        t.state.users.getValue(userId).isBirthdayRequired = true
        openProfile()

        field(R.id.emailInputLayout).setText("petr@example")
        save()
        assertTrue(field(R.id.emailInputLayout).isErrorEnabled)
        assertEquals("Неверный email", ShadowToast.getTextOfLatestToast())

        field(R.id.emailInputLayout).setText("petr@example.ru")
        save()
        assertTrue(field(R.id.birthdayInputLayout).isErrorEnabled)
        assertEquals("Заполните поля", ShadowToast.getTextOfLatestToast())

        t.click(field(R.id.birthdayInputLayout))
        t.click(t.dialog().findViewById(R.id.applyBirthdayDate))
        // Reset so the next assertion reads a toast raised by this save and not an earlier one.
        ShadowToast.reset()
        save()
        // Even with email and birthday filled, the short phone keeps the save refused.
        assertEquals("Заполните поля", ShadowToast.getTextOfLatestToast())
        // The stored email keeps the user's seeded value, so none of the three attempts saved.
        assertEquals("ivan@example.ru", t.state.users.getValue(userId).email)
    }
}
