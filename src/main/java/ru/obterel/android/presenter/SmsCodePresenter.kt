/*
 * Runs the login code step for a contact. initialize sets the contact and auth type, and the first
 * attach shows the auth screen, listens for codes from a socket and asks for a code. SMS, Call and
 * WhatsAppSms types get a code sent, with a resend countdown. Other types open a link fetched from
 * a socket request instead. A code typed in full or received from the socket goes to checkCode,
 * which on success reports the result and logs the auth type.
 */
package ru.obterel.android.presenter

import android.os.Handler
import android.os.Looper
import hh.AnalyticsAuthType
import hh.Analytics2
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kh.SmsView
import moxy.InjectViewState
import ng.CheckCodeUseCase
import ng.GetAuthSocketUseCase
import ng.SendSmsCodeUseCase
import ng.SocketAuthSubject
import response.SmsCodeResponse
import model.UserInfo
import callback.Callback
import af.TooManyRequestsException
import ru.obterel.android.data.cache.AppCache
import io.reactivex.android.schedulers.AndroidSchedulers
import vg.AuthLinks
import vg.AuthType
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@InjectViewState
class SmsCodePresenter @Inject constructor(
        private val appCache: AppCache,
        private val checkCodeUseCase: CheckCodeUseCase,
        private val socketAuthSubject: SocketAuthSubject,
        private val sendSmsCodeUseCase: SendSmsCodeUseCase,
        private val getAuthSocketUseCase: GetAuthSocketUseCase,
        private val analyticsUtility: Analytics2
) : BasePresenter<SmsView>() {

    /**
     * Set only by initialize. Every request and check reads it with !!, so it has to be non-null
     * by the first attach.
     */
    private var contact: String? = null
    private var resendAllowed: Boolean = false
    private var enteredCode: String? = null

    /**
     * Posts onto the main thread. Its only delayed task here is opening the auth link, which a
     * socket code cancels.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * SMS until initialize sets it. It chooses the code channel, the link to open and the
     * analytics type.
     */
    private var authType = AuthType.SMS

    /**
     * The callers here pass exactly one of smsCode and socketCode. Any failure is shown as a wrong
     * code rather than a general error, and success reports false with the current auth type.
     */
    private fun checkCode(phone: String, smsCode: String?, socketCode: String?) {
        viewState.setProgressVisible(true)
        checkCodeUseCase.execute(object : Callback<UserInfo>() {
            override fun onSuccess(user: UserInfo) {
                viewState.setProgressVisible(false)
                viewState.sendResult(false, authType)


                trackAuthType()
            }

            override fun onError(e: Throwable) {
                viewState.setProgressVisible(false)
                viewState.showCodeError(true)
            }
        }, CheckCodeUseCase.Params(phone, smsCode, socketCode))
    }

    private fun requestCodeViaSocket() {
        viewState.setProgressVisible(true)
        getAuthSocketUseCase.execute(object : Callback<AuthLinks>() {
            override fun onSuccess(links: AuthLinks) {
                // Waits 1000 ms before opening the link, and the progress indicator stays on until
                // then.
                handler.postDelayed({ showAuthCode(links) }, 1000)
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
                viewState.setProgressVisible(false)
            }

        }, GetAuthSocketUseCase.Params(contact!!, authType))
    }

    private fun sendSmsCode() {
        viewState.setProgressVisible(true)
        sendSmsCodeUseCase.execute(object : Callback<SmsCodeResponse>() {
            override fun onSuccess(response: SmsCodeResponse) {
                viewState.setProgressVisible(false)
                // The countdown length comes from the response's timeout.
                startCountdown(response.timeout)
            }

            override fun onError(e: Throwable) {
                // A rate-limit error starts the countdown from its seconds, or shows 0 at once
                // when it has none; other errors are shown.
                when (e) {
                    is TooManyRequestsException -> startCountdown(e.seconds?.toLong() ?: 0)
                    else -> viewState.showError(e)
                }
                viewState.setProgressVisible(false)
            }
        }, SendSmsCodeUseCase.Params(contact!!, authType))
    }

    private fun resendSmsCode() {
        sendSmsCode()
    }

    /**
     * Counts down once a second. For 3 seconds, interval emits 0, 1, 2 and the map turns them into
     * 2, 1, 0, so the first value appears after one second and the last is 0. Zero or negative
     * input shows 0 straight away. Observable.interval emits on a background scheduler, so
     * observeOn comes before the view is touched.
     */
    private fun startCountdown(seconds: Long) {
        if (seconds <= 0) {
            viewState.showRepeatTimer(0, authType)
            return
        }
        // The subscription goes into compositeDisposable, which it shares with the socket
        // subscription.
        compositeDisposable.add(
                Observable.interval(1, TimeUnit.SECONDS)
                        .take(seconds)
                        .map { seconds - 1 - it }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(::updateCountdown)
        )
    }

    private fun updateCountdown(value: Long) {
        viewState.showRepeatTimer(value.toInt(), authType)
    }

    /**
     * Stores the latest input. Loading is shown only for a four-character code; any other length
     * is just stored.
     */
    fun verifyCode(code: String) {
        enteredCode = code
        // the code is checked once all four digits are entered
        if (code.length == 4) {
            viewState.showLoading()
            checkCode(contact!!, code, null)
        }
    }

    /**
     * Picks the Telegram link for Telegram auth and the SMS link for every other type; the chosen
     * link must be non-null.
     */
    fun showAuthCode(links: AuthLinks) {
        viewState.setProgressVisible(false)
        if (authType == AuthType.Telegram) {
            viewState.openUrl(links.telegramLink!!, links.telegramWebLink)
        } else {
            viewState.openUrl(links.smsLink!!, links.smsWebLink)
        }
    }

    /**
     * SMS, Call and WhatsAppSms send a code with a countdown; every other type goes through the
     * socket link.
     */
    fun requestCode() {
        when (authType) {
            AuthType.SMS, AuthType.Call, AuthType.WhatsAppSms -> resendSmsCode()
            else -> requestCodeViaSocket()
        }
    }

    /**
     * WhatsAppSms and any other unlisted type log nothing.
     */
    fun trackAuthType() {
        when (authType) {
            AuthType.Call -> analyticsUtility.trackAuth(AnalyticsAuthType.PHONE)
            AuthType.Telegram -> analyticsUtility.trackAuth(AnalyticsAuthType.TELEGRAM)
            AuthType.SMS -> analyticsUtility.trackAuth(AnalyticsAuthType.SMS)
            else -> Unit
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // initialize must run before the first attach, or this throws on a null contact.
        viewState.showAuthScreen(contact!!, authType)

        // Each code from the socket cancels the pending link opening and checks the code at once.
        // Errors and completion of the stream are ignored.
        socketAuthSubject.subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(socketCode: String) {
                // Passing null removes every callback and message queued on this handler, not only
                // the delayed link task.
                handler.removeCallbacksAndMessages(null)
                checkCode(contact!!, null, socketCode)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        // A saved non-empty contact reports a result right away, but the code request below still
        // runs.
        appCache.savedContact()?.let {
            if (it.isNotEmpty()) {
                viewState.sendResult(false, authType)
            }
        }
        requestCode()
    }

    /**
     * Stores the values that the first attach and every later request read. Calling it again later
     * changes the auth type used by requestCode and checkCode without redrawing the screen.
     */
    fun initialize(contact: String?, resendAllowed: Boolean, type: AuthType) {
        this.resendAllowed = resendAllowed
        this.authType = type
        this.contact = contact
    }
}
