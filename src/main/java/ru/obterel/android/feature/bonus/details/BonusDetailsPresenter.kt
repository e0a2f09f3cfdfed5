/*
 * Starts two independent loads on the first attach: the card with its program, and the bonus
 * settings. Each load saves its result in a field. Either may finish first, so both then call
 * showCode, which draws the code once both fields are set. The payment percent starts at 100, is
 * replaced by the settings' percent, and is passed on to the program info.
 */
package ru.obterel.android.feature.bonus.details

import bonusview.BonusDetailsView
import callback.Callback
import javax.inject.Inject
import model.BonusProgram
import model.Settings
import model.UserInfo
import moxy.InjectViewState
import ng.GetSettingsUseCase
import ng.GetUserInfoWithBonusProgramUseCase
import ru.obterel.android.presenter.BasePresenter

/**
 * The bonus card screen: loads the user's card with the program and the bonus settings, shows the
 * card, its code and rules, and the program's info on demand.
 */
@InjectViewState
class BonusDetailsPresenter @Inject constructor(
    private val getUserInfoWithBonusProgramUseCase: GetUserInfoWithBonusProgramUseCase,
    private val getSettingsUseCase: GetSettingsUseCase
) : BasePresenter<BonusDetailsView>() {

    /**
     * Cleared when the greeting is shown, so the user is greeted at most once per presenter.
     */
    private var isAfterRegistration = false
    private var program: BonusProgram? = null
    private var card: UserInfo.BonusProgram? = null
    private var bonusSettings: Settings.BonusSettings? = null
    /**
     * Stays 100 until the settings load, and also if they fail.
     */
    private var paymentPercent = DEFAULT_PAYMENT_PERCENT

    /** Right after a registration the screen greets the user by name once the card is loaded. */
    fun setAfterRegistration(isAfterRegistration: Boolean) {
        this.isAfterRegistration = isAfterRegistration
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCard()
        loadSettings()
    }

    fun onBonusProgramInfoClick() {
        // Does nothing until the card loads, since only that load sets program.
        program?.let { viewState.showBonusProgramInfo(it, paymentPercent) }
    }

    private fun loadCard() {
        getUserInfoWithBonusProgramUseCase.execute(object : Callback<Pair<UserInfo, BonusProgram>>() {
            override fun onSuccess(result: Pair<UserInfo, BonusProgram>) {
                // A user without a card gets an empty UserInfo.BonusProgram, so the card screen
                // still shows.
                val card = result.first.bonusProgram ?: UserInfo.BonusProgram()
                this@BonusDetailsPresenter.card = card
                program = result.second
                viewState.showBonusInfo(card, result.second)
                if (isAfterRegistration) {
                    isAfterRegistration = false
                    viewState.showMessage(result.first.name.orEmpty())
                }
                showCode()
            }

            override fun onError(e: Throwable) {
                // Both loads report failure the same way, with the throwable's message, which can
                // be null.
                viewState.showError(e.message)
            }
        })
    }

    private fun loadSettings() {
        getSettingsUseCase.execute(object : Callback<Settings>() {
            override fun onSuccess(result: Settings) {
                // Missing bonus settings fall back to a default Settings.BonusSettings, whose own
                // percent then replaces the default 100.
                val settings = result.bonusSettings ?: Settings.BonusSettings()
                bonusSettings = settings
                paymentPercent = settings.percent
                viewState.showSecondRule(paymentPercent)
                showCode()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        })
    }

    /** The code needs both the card (its picture) and the settings (how it is drawn). */
    private fun showCode() {
        val card = card ?: return
        val settings = bonusSettings ?: return
        viewState.showCode(card.codeUrl, settings.codeType)
    }

    private companion object {
        const val DEFAULT_PAYMENT_PERCENT = 100
    }
}
