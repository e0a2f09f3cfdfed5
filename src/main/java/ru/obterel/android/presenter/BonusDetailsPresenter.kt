/*
 * On the first view attach, starts two separate loads: the user info paired with the bonus
 * program, and the bonus settings. Their results reach the view in whichever order they complete.
 * loadBonusDataIfFirst fetches the user to show the registration-success message while the screen
 * is visible. Every error hands only the exception's message, which may be null, to the view.
 */
package ru.obterel.android.presenter

import kh.BonusDetailsView
import mg.GetBonusSettingsUseCase
import moxy.InjectViewState
import ng.GetUserInfoWithBonusProgramUseCase
import ng.GetUserUseCase
import og.BonusProgramInfo
import model.UserInfo
import callback.Callback
import model.Settings.BonusSettings

@InjectViewState
class BonusDetailsPresenter(private val getUserInfoWithBonusProgram: GetUserInfoWithBonusProgramUseCase,
                            private val getBonusSettingsUseCase: GetBonusSettingsUseCase,
                            private val getUserUseCase: GetUserUseCase) : BasePresenter<BonusDetailsView>() {

    /**
     * Cleared only in the user fetch's onSuccess. After a failure it stays true, so the next
     * visible call retries. Visible calls made before the first success each start their own
     * fetch.
     */
    private var firstLoad = true

    private fun loadUserInfo() {
        val callback: Callback<Pair<UserInfo, BonusProgramInfo>> = object : Callback<Pair<UserInfo, BonusProgramInfo>>() {
            override fun onSuccess(result: Pair<UserInfo, BonusProgramInfo>) {
                // showBonusInfo is skipped when the user has no bonusProgram, but showProgram
                // still runs with the pair's second element.
                val bonusProgramInfo = result.first.bonusProgram
                bonusProgramInfo?.let { viewState.showBonusInfo(it, result.second) }
                viewState.showProgram(result.second)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }

        getUserInfoWithBonusProgram.execute(callback, null)
    }

    private fun loadBonusSettings() {
        val callback: Callback<Pair<BonusSettings?, Int>> = object : Callback<Pair<BonusSettings?, Int>>() {
            override fun onSuccess(result: Pair<BonusSettings?, Int>) {
                // Missing settings default the rule to 100 percent. The Int in the pair is not
                // read here.
                val percent = result.first?.percent ?: 100
                viewState.showSecondRule(percent)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }
        getBonusSettingsUseCase.execute(callback, null)
    }

    fun loadBonusDataIfFirst(isVisible: Boolean) {
        if (isVisible && firstLoad) {
            val callback: Callback<UserInfo> = object : Callback<UserInfo>() {
                override fun onSuccess(user: UserInfo) {
                    // A null cardNumber is sent to the view as an empty string.
                    viewState.showRegistrationSuccess(user.cardNumber?:"")
                    firstLoad = false
                }

                override fun onError(e: Throwable) {
                    viewState.showError(e.message)
                }
            }
            getUserUseCase.execute(callback, null)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadUserInfo()
        loadBonusSettings()
    }
}
