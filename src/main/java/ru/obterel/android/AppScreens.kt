package ru.obterel.android

import android.os.Bundle
import com.github.terrakok.cicerone.androidx.FragmentScreen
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

    /** The restaurants of the current city, on the map or in the list. */
    fun departmentsScreen() = FragmentScreen("departments") { DepartmentsInfoFlowFragment() }

    fun mapScreen(departments: List<DepartmentInfoModel>) =
        FragmentScreen("departments_map") { DepartmentsMapFragment.newInstance(departments) }

    fun listScreen(departments: List<DepartmentInfoModel>) =
        FragmentScreen("departments_list") { DepartmentsListFragment.newInstance(departments) }
}
