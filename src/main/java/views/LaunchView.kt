/*
 * Contract of the launch screen, whose four destinations are the stories, login, main and cart,
 * all under the interface-wide AddToEndSingle strategy.
 */
package views

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * The launch screen: where the user starts, as LaunchPresenter decides it.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface LaunchView : MvpView {

    /** The onboarding stories, with the bonus and referral pages when those programs run. */
    fun showPrograms(hasReferralProgram: Boolean, hasBonusProgram: Boolean)

    fun showLogin()

    fun navigateToMain()

    fun showCart()
}
