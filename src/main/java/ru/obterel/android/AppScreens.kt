package ru.obterel.android

import android.os.Bundle
import com.github.terrakok.cicerone.androidx.FragmentScreen
import ru.obterel.android.feature.bonus.details.BonusDetailsFragment
import ru.obterel.android.feature.bonus.registration.RegistrationBonusFragment
import ru.obterel.android.view.fragment.AgreementFragment
import ru.obterel.android.view.fragment.BonusProgramFragment
import vg.InfoPageType
import model.DepartmentInfoModel
import ru.obterel.android.feature.burger.departments.DepartmentsListFragment
import ru.obterel.android.view.activity.DepartmentsInfoFlowFragment
import ru.obterel.android.view.fragment.DepartmentsMapFragment
import ru.obterel.android.view.fragment.FeedbackFragment
import ru.obterel.android.view.fragment.MainFragment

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

    /** The bonus card: its balance, level and code; after a registration it greets the user. */
    fun bonusDetails(isAfterRegistration: Boolean = false) =
        FragmentScreen("bonus_details") { BonusDetailsFragment.newInstance(isAfterRegistration) }

    fun registrationBonus() = FragmentScreen("registration_bonus") { RegistrationBonusFragment.create() }

    /** The bonus program's items and rules. */
    fun bonusProgramInfo() = FragmentScreen("bonus_program") { BonusProgramFragment.create() }

    /** An info page, such as the bonus card's. */
    fun bonusCard(type: InfoPageType) = FragmentScreen("info_page_${type.value}") { AgreementFragment.newInstance(type, false) }

    /** The restaurants of the current city, on the map or in the list. */
    fun departmentsScreen() = FragmentScreen("departments") { DepartmentsInfoFlowFragment() }

    fun mapScreen(departments: List<DepartmentInfoModel>) =
        FragmentScreen("departments_map") { DepartmentsMapFragment.newInstance(departments) }

    fun listScreen(departments: List<DepartmentInfoModel>) =
        FragmentScreen("departments_list") { DepartmentsListFragment.newInstance(departments) }
}
