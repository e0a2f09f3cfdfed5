/*
 * Records RegistrationBonusView calls as queued commands. Each is tagged with its method name and
 * given the strategy the interface assigns it, either by its own annotation or by the
 * interface-wide default.
 */
package kh

import base.BaseViewState
import eh.RegistrationField
import model.UserInfo
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import java.util.Date

class RegistrationBonusViewState : BaseViewState<RegistrationBonusView>(), RegistrationBonusView {
    /**
     * setLinkedTitle through setBirthday use AddToEndSingleStrategy, the interface's default, so
     * only the latest call of each is kept and replayed.
     */
    override fun setLinkedTitle(title: String, linkIndex: Int) =
        command("setLinkedTitle", AddToEndSingleStrategy::class) { it.setLinkedTitle(title, linkIndex) }
    override fun setLoading(isVisible: Boolean) = command("setLoading", AddToEndSingleStrategy::class) { it.setLoading(isVisible) }
    override fun fillUserData(userInfo: UserInfo) = command("fillUserData", AddToEndSingleStrategy::class) { it.fillUserData(userInfo) }
    /**
     * errors is captured as given, so a replay hands the view the same list object that was passed
     * to this call.
     */
    override fun showValidationErrors(errors: List<RegistrationField>) =
        command("showValidationErrors", AddToEndSingleStrategy::class) { it.showValidationErrors(errors) }
    override fun showEmailError() = command("showEmailError", AddToEndSingleStrategy::class) { it.showEmailError() }
    override fun setBirthday(date: Date) = command("setBirthday", AddToEndSingleStrategy::class) { it.setBirthday(date) }
    /**
     * showDatePicker through sendResult carry OneExecutionStateStrategy, matching their
     * annotations on RegistrationBonusView, so each runs on a view once and is then dropped.
     */
    override fun showDatePicker(defaultDate: Date?) =
        command("showDatePicker", OneExecutionStateStrategy::class) { it.showDatePicker(defaultDate) }
    override fun showMessage(resId: Int) = command("showMessage", OneExecutionStateStrategy::class) { it.showMessage(resId) }
    override fun showError(message: String?) = command("showError", OneExecutionStateStrategy::class) { it.showError(message) }
    /**
     * A result queued while no view is attached waits for the next view to attach and runs there
     * once.
     */
    override fun sendResult() = command("sendResult", OneExecutionStateStrategy::class) { it.sendResult() }
}
