/*
 * Moxy view state for bonus registration. Each method queues a command tagged with its own name.
 * Under AddToEndSingleStrategy, a new call replaces the older one with the same tag, so a
 * reattached view sees only the latest user, birthday, loading flag and errors.
 */
package bonusregistration

import base.BaseViewState
import model.User
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import ru.obterel.android.feature.bonus.registration.RegistrationField
import java.util.Date

class RegistrationBonusViewState : BaseViewState<RegistrationBonusView>(), RegistrationBonusView {
    /**
     * Each strategy here must match the one RegistrationBonusView declares for the method;
     * otherwise a reattached view would be replayed a different set of calls.
     */
    override fun showUser(user: User) = command("showUser", AddToEndSingleStrategy::class) { it.showUser(user) }
    override fun showBirthday(time: Date) = command("showBirthday", AddToEndSingleStrategy::class) { it.showBirthday(time) }
    override fun showLoading(value: Boolean) = command("showLoading", AddToEndSingleStrategy::class) { it.showLoading(value) }
    override fun setRegistrationBonusAvailable(isEnabled: Boolean) =
        command("setRegistrationBonusAvailable", AddToEndSingleStrategy::class) { it.setRegistrationBonusAvailable(isEnabled) }
    override fun showPromotion(title: String, id: Int) = command("showPromotion", AddToEndSingleStrategy::class) { it.showPromotion(title, id) }
    override fun showErrors(errors: List<RegistrationField>) = command("showErrors", AddToEndSingleStrategy::class) { it.showErrors(errors) }
    override fun showEmailError() = command("showEmailError", AddToEndSingleStrategy::class) { it.showEmailError() }
    /**
     * From here on the commands are one-shot: the picker, messages, errors and the profile-updated
     * event reach the current view once and are then dropped.
     */
    override fun showBirthdayPicker(userBirthday: Date?) =
        command("showBirthdayPicker", OneExecutionStateStrategy::class) { it.showBirthdayPicker(userBirthday) }
    override fun showMessage(resId: Int) = command("showMessage", OneExecutionStateStrategy::class) { it.showMessage(resId) }
    override fun showError(message: String?) = command("showError", OneExecutionStateStrategy::class) { it.showError(message) }
    override fun handleError(e: Throwable) = command("handleError", OneExecutionStateStrategy::class) { it.handleError(e) }
    override fun onProfileUpdated() = command("onProfileUpdated", OneExecutionStateStrategy::class) { it.onProfileUpdated() }
}
