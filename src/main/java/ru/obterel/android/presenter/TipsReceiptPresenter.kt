/*
 * Polls the tips receipt for an order on a timer once the view first attaches. Polling stops when
 * the server gives a final result or when the attempt limit is reached. setOrderId must be called
 * before the first poll, because loadTipsReceipt reads orderId with !!. The timer subscription is
 * kept in receiptPollingDisposable so that a final result can stop it.
 */
package ru.obterel.android.presenter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kg.GetTipsReceiptUseCase
import kh.TipsReceiptView
import moxy.InjectViewState
import callback.Callback
import rx.SchedulersProvider
import tips.TipsReceipt

@InjectViewState
class TipsReceiptPresenter(
        private val getTipsReceiptUseCase: GetTipsReceiptUseCase)
    : BasePresenter<TipsReceiptView>() {

    private var orderId: Int? = null
    private var receiptPollingDisposable: Disposable? = null
    private var pollAttempts: Int = 0

    fun setOrderId(orderId: Int?) {
        this.orderId = orderId
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Получаем чек по расписанию(раз в 10 сек) 12 * 10 сек.
        receiptPollingDisposable = Observable
                .interval(10, 10_000, TimeUnit.MILLISECONDS)
                .subscribeOn(SchedulersProvider.io())
                .observeOn(SchedulersProvider.ui())
                .subscribe {
                    loadTipsReceipt()
                }
                // ends with the presenter too, so leaving the screen stops the polling
                .also(::addDisposable)

        viewState.showProgress(true)
    }

    private fun loadTipsReceipt() {
        viewState.showProgress(true)
        getTipsReceiptUseCase.execute(object : Callback<TipsReceipt>() {
            override fun onSuccess(tipsReceipt: TipsReceipt) {
                // Only successful responses are counted. Errors neither count nor stop the timer.
                pollAttempts++
                if ("retry" == tipsReceipt.status) {
                    // 12 = 2 минуты по 10 секунд
                    // После 2х минут говорим юзеру, что пока чек не готов и заканчиваем долбить сервер
                    if (pollAttempts >= 13) {
                        viewState.showTimeout()
                    } else {
                        // продолжаем долбить сервер
                        return
                    }
                }

                // Any status other than "retry" also reaches the code below, so the timer stops
                // even when the status is not "ok".
                if ("ok" == tipsReceipt.status) {
                    viewState.loadReceipt(tipsReceipt.url!!)
                    viewState.showContent()
                }

                viewState.showProgress(false)

                // Setting the field to null after disposing makes later checks skip it. The
                // disposable is also still registered through addDisposable.
                receiptPollingDisposable?.let {
                    if (!it.isDisposed) {
                        it.dispose()
                        receiptPollingDisposable = null
                    }
                }
            }

            override fun onError(e: Throwable) {
                // ошибки игнорируем, следующий запрос уйдёт по таймеру
            }
        }, orderId!!)
    }
}
