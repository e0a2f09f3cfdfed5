package ru.obterel.android

import android.os.Bundle
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.feature.profile.EditProfileFlowFragment
import ru.obterel.android.view.fragment.AgreementFragment
import ru.obterel.android.view.fragment.FeedbackFragment
import ru.obterel.android.view.fragment.MainFragment
import ru.obterel.android.view.fragment.MessagesFragment
import ru.obterel.android.view.fragment.SavedAddressesRedesignFragment
import vg.InfoPageType

/**
 * The app's screens, as its router opens them.
 */
object AppScreens {

    fun mainScreen() = FragmentScreen("main") { MainFragment() }

    /** The main screen, opened at what a push or a link asks for. */
    fun navigationScreen(
        action: MainActivity.NavigationAction,
        orderId: Int? = null,
        categoryId: Int? = null,
        productId: Int? = null,
        feedback: Bundle? = null,
        isExternalPayment: Boolean = false
    ) = FragmentScreen("main") {
        MainFragment.newInstance(action, orderId, categoryId, productId, feedback, isExternalPayment)
    }

    fun feedbackScreen(deepLink: String) = FragmentScreen("feedback") { FeedbackFragment.newInstance(deepLink) }

    /** The user's profile, to edit or to remove from the device. */
    fun editProfileScreen() = FragmentScreen("edit_profile") { EditProfileFlowFragment() }

    fun savedAddressesScreen() = FragmentScreen("saved_addresses") { SavedAddressesRedesignFragment() }

    /** An info page (agreement, privacy policy, bonus card rules). */
    fun infoPage(type: InfoPageType) = FragmentScreen("info_page") { AgreementFragment.newInstance(type, false) }

    /** The support chat, as the bell on the home screen opens it. */
    fun notifications(fromHome: Boolean) = FragmentScreen("messages") { MessagesFragment() }
}
