/*
 * Moxy view of the bonus card registration screen. State calls such as user, birthday, loading and
 * errors keep their latest value and are replayed when the view reattaches. The calls marked
 * one-shot are not replayed.
 */
package bonusregistration

import model.User
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.obterel.android.feature.bonus.registration.RegistrationField
import java.util.Date

/** Bonus card registration: the user's data, its checks and the result. */
@StateStrategyType(AddToEndSingleStrategy::class)
interface RegistrationBonusView : MvpView {
    fun showUser(user: User)
    fun showBirthday(time: Date)
    fun showLoading(value: Boolean)
    fun setRegistrationBonusAvailable(isEnabled: Boolean)
    fun showPromotion(title: String, id: Int)
    fun showErrors(errors: List<RegistrationField>)
    fun showEmailError()

    /**
     * One-shot: it runs once on the attached view and is not replayed, so recreating the screen
     * does not reopen the picker.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showBirthdayPicker(userBirthday: Date?)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showMessage(resId: Int)

    /**
     * A transient error, like showMessage, that is not kept for views attached later.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showError(message: String?)

    /**
     * The raw Throwable goes to the view once, for it to decide how to present it.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun handleError(e: Throwable)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onProfileUpdated()
}
