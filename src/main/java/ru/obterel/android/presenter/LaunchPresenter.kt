/*
 * Decides where the app goes at launch. Settings are fetched first. On success, the result is the
 * onboarding programs screen, the login screen or the cart check, and a settings error goes
 * straight to the cart check. The cart check caches the cart id if none is stored, then opens main
 * or the cart, and any cart error opens main.
 */
package ru.obterel.android.presenter

import settings.SettingsUseCase
import cart.CartUseCase
import views.LaunchView
import moxy.InjectViewState
import model.Cart
import callback.Callback
import ru.obterel.android.data.cache.AppCache
import model.Settings
import javax.inject.Inject

@InjectViewState
class LaunchPresenter @Inject constructor(
    private val cache: AppCache,
    private val settingsUseCase: SettingsUseCase,
    private val cartUseCase: CartUseCase
) : BasePresenter<LaunchView>() {

    fun checkSettings() {
        settingsUseCase.execute(object : Callback<Settings>() {
            override fun onSuccess(result: Settings) {
                // Order matters here: an unseen onboarding wins over requiresLogin, so a user who
                // must log in still sees the programs screen first.
                when {
                    !cache.hasSeenOnboarding -> {
                        // Remembered once shown, so the next launch skips it.
                        cache.hasSeenOnboarding = true
                        // The bonus flag is true only when bonusSettings exists and is enabled, so
                        // null settings count as off.
                        viewState.showPrograms(result.hasReferralProgram, result.bonusSettings?.isEnabled == true)
                    }
                    result.requiresLogin -> viewState.showLogin()
                    else -> loadCart()
                }
            }

            override fun onError(e: Throwable) {
                loadCart()
            }
        }, null)
    }

    private fun loadCart() {
        cartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(result: Cart) {
                // Only store the cart id when none is cached yet
                if (cache.cartId == -1) {
                    // A missing id stores -1, so a later launch will try to store the id again.
                    cache.cartId = result.id ?: -1
                }
                when {
                    result.status == "0" -> viewState.navigateToMain()
                    else -> viewState.showCart()
                }
            }

            override fun onError(e: Throwable) {
                viewState.navigateToMain()
            }
        }, CartUseCase.Params(false))
    }
}
