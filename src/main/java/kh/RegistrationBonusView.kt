/*
 * Declares the older bonus card registration screen's commands. The interface-wide
 * AddToEndSingleStrategy makes every command without its own annotation keep its latest call for a
 * view that attaches later; the date picker, messages, errors and the result are marked to run
 * once.
 */
package kh

import eh.RegistrationField
import model.UserInfo
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import java.util.Date

/** Bonus card registration (the older screen). */
@StateStrategyType(AddToEndSingleStrategy::class)
interface RegistrationBonusView : MvpView {
    fun setLinkedTitle(title: String, linkIndex: Int)
    fun setLoading(isVisible: Boolean)
    fun fillUserData(userInfo: UserInfo)
    fun showValidationErrors(errors: List<RegistrationField>)
    fun showEmailError()
    fun setBirthday(date: Date)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showDatePicker(defaultDate: Date?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(resId: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(message: String?)

    /**
     * Runs once, so the result is not sent again when the screen is recreated.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun sendResult()
}
