package ru.obterel.android.presenter

import fg.GetLastObtainedCartUseCase
import io.reactivex.Observable
import kh.CartChangeView
import mg.GetLocalizationSettingsUseCase
import moxy.InjectViewState
import callback.Callback
import model.Cart
import ru.obterel.android.data.cache.AppCache
import rx.SchedulersProvider
import ug.LocalizationSettings
import java.util.concurrent.TimeUnit

@InjectViewState
class CartChangePresenter(private val appCache: AppCache,
                          private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
                          private val getLocalizationSettingsUseCase: GetLocalizationSettingsUseCase)
    : BasePresenter<CartChangeView>() {

    private fun showCartChange(total: Float) {
        getLocalizationSettingsUseCase.execute(object : Callback<LocalizationSettings>() {
            override fun onSuccess(settings: LocalizationSettings) {
                viewState.showChange(total, settings.banknotes)
            }

            override fun onError(e: Throwable) {
                // If loading settings fails, the total is still shown, with the default
                // banknotes.
                viewState.showChange(total, null)
            }
        }, null)
    }

    private fun loadCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                showCartChange(cart.totalPrice)
            }

            override fun onError(e: Throwable) {
                viewState.showError()
            }
        }, null)
    }

    fun selectChange(value: String) {
        // value must be a decimal integer string, or toInt throws NumberFormatException.
        appCache.setPaymentChange(value.toInt())
        // Each call starts its own 1500 ms timer, handed to addDisposable. With quick repeated
        // calls, the earliest pending timer sends the result.
        addDisposable(Observable.timer(1500, TimeUnit.MILLISECONDS)
                .observeOn(SchedulersProvider.ui())
                .subscribe { viewState.sendResultAndDismiss() })
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCart()
    }
}
