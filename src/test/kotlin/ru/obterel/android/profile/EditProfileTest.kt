package ru.obterel.android.profile

import android.content.DialogInterface
import android.widget.DatePicker
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.feature.profile.EditProfileFlowFragment
import ru.obterel.android.view.component.design_system.GoulashTextInputLayout
import ru.obterel.android.view.fragment.MainFragment

@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    private val t = ProfileTesting()

    private fun openProfile(): EditProfileFlowFragment {
        t.launch()
        val screen = t.open<EditProfileFlowFragment>(AppScreens.editProfileScreen())
        t.await { screen.view<EditText>(R.id.regNameInput).text.isNotEmpty() }
        return screen
    }

    private fun EditProfileFlowFragment.field(id: Int) = view<GoulashTextInputLayout>(id)

    @Test
    fun editedProfileIsStoredAndShownAgain() {
        val userId = t.signIn("79161234567")
        val screen = openProfile()
        assertEquals("+7 (916) 123-45-67", screen.field(R.id.regPhoneInputLayout).text.toString())
        assertFalse(screen.field(R.id.regPhoneInputLayout).isEnabled)

        screen.field(R.id.nameInputLayout).setText("Пётр")
        screen.field(R.id.emailInputLayout).setText("petr@example.ru")
        t.click(screen.field(R.id.genderInputLayout))
        (t.latestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        t.click(screen.field(R.id.birthdayInputLayout))
        val picker = t.latestDialog()
        assertEquals(true, picker.findViewById<DatePicker>(R.id.birthdayDatePicker).maxDate <= System.currentTimeMillis())
        picker.findViewById<DatePicker>(R.id.birthdayDatePicker).updateDate(1990, 4, 15)
        t.click(picker.findViewById(R.id.applyBirthdayDate))
        t.click(screen.view<SwitchCompat>(R.id.mailingSwitch))
        t.click(screen.view<SwitchCompat>(R.id.notificationsSwitch))
        t.click(screen.view(R.id.saveButton))

        t.await { t.backend.state.users.getValue(userId).name == "Пётр" }
        val stored = t.backend.state.users.getValue(userId)
        assertEquals("petr@example.ru", stored.email)
        assertEquals("1990-05-15", stored.birthday)
        assertEquals("2", stored.gender)
        assertEquals(true, stored.newsletter)
        assertEquals(true, stored.smsNotifications)
        // Loaded again: the birthday, once set, is shown and locked.
        t.await { !screen.field(R.id.birthdayInputLayout).isEnabled }
        assertEquals("15.05.1990", screen.field(R.id.birthdayInputLayout).text.toString())
        assertEquals("Женский", screen.field(R.id.genderInputLayout).text.toString())
    }

    @Test
    fun removingTheProfileSignsOutAndOpensTheMainScreen() {
        t.signIn()
        val screen = openProfile()

        t.click(screen.view(R.id.removeProfile))
        (t.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        t.await { t.shown() is MainFragment }
        assertNull(t.component.credentialStore().token)
        assertNull(t.component.appCache().user)
    }

    @Test
    fun invalidEmailMissingRequiredBirthdayAndShortPhoneKeepTheProfileUnsaved() {
        val userId = t.signIn("7916123")
        t.backend.state.users[userId] = t.backend.state.users.getValue(userId).copy(isBirthdayRequired = true)
        val screen = openProfile()

        screen.field(R.id.emailInputLayout).setText("petr@example")
        t.click(screen.view(R.id.saveButton))
        assertTrue(screen.field(R.id.emailInputLayout).isErrorEnabled)
        assertEquals("Неверный адрес эл. почты", ShadowToast.getTextOfLatestToast())

        screen.field(R.id.emailInputLayout).setText("petr@example.ru")
        t.click(screen.view(R.id.saveButton))
        assertTrue(screen.field(R.id.birthdayInputLayout).isErrorEnabled)
        assertEquals("Заполните поля", ShadowToast.getTextOfLatestToast())

        t.click(screen.field(R.id.birthdayInputLayout))
        t.click(t.latestDialog().findViewById(R.id.applyBirthdayDate))
        ShadowToast.reset()
        t.click(screen.view(R.id.saveButton))
        assertEquals("Заполните поля", ShadowToast.getTextOfLatestToast())

        Thread.sleep(300)
        assertEquals("ivan@example.ru", t.backend.state.users.getValue(userId).email)
    }
}
