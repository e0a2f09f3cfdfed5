/*
 * Decides which bonus screen to open only after the user has been fetched from the server, so
 * nothing opens until that request answers.
 */
package ru.obterel.android.feature.bonus

import callback.Callback
import di.AppComponent
import model.User
import ru.obterel.android.AppScreens
import usecase.GetUserFromRemoteUseCase

/**
 * Opens the user's bonus card: its details when the user has a card, else its registration, whose
 * result ("REQUEST_KEY_REGISTRATION_BONUS") replaces it with the new card's details.
 */
object BonusCardNavigation {

    fun open(component: AppComponent) {
        val router = component.router()
        GetUserFromRemoteUseCase(component.apiMethods(), component.appCache()).execute(object : Callback<User>() {
            override fun onSuccess(user: User) {
                if (user.bonusProgram != null) {
                    router.navigateTo(AppScreens.bonusDetails())
                } else {
                    // The listener is registered before navigating so the registration's result is
                    // caught; replaceScreen then swaps the registration screen for the details, so
                    // Back skips it.
                    router.setResultListener(REQUEST_KEY_REGISTRATION_BONUS) {
                        router.replaceScreen(AppScreens.bonusDetails(isAfterRegistration = true))
                    }
                    router.navigateTo(AppScreens.registrationBonus())
                }
            }

            override fun onError(e: Throwable) {
                // A failed user load still opens the details, without the after-registration flag.
                router.navigateTo(AppScreens.bonusDetails())
            }
        })
    }

    private const val REQUEST_KEY_REGISTRATION_BONUS = "REQUEST_KEY_REGISTRATION_BONUS"
}
