package ru.obterel.android.presenter

import fg.GetLastObtainedCartUseCase
import io.reactivex.Observable
import kh.CartChangeView
import mg.GetLocalizationSettingsUseCase
import moxy.InjectViewState
import og.Cart
import pa.Callback
import ru.obterel.android.data.cache.AppCache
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
                viewState.showCartChange(total, settings.currencySymbol)
            }

            override fun onError(e: Throwable) {
                // If loading settings fails, the total is still shown, just with no currency
                // symbol.
                viewState.showCartChange(total, null)
            }
        }, null)
    }

    private fun loadCart() {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                showCartChange(cart.total)
            }

            override fun onError(e: Throwable) {
                viewState.showError()
            }
        }, null)
    }

    fun changeCartQuantity(change: String) {
        // change must be a decimal integer string, or toInt throws NumberFormatException.
        appCache.updateCartQuantity(change.toInt())
        // Each call starts its own 1500 ms timer, handed to addDisposable. With quick repeated
        // calls, the earliest pending timer hides the banner.
        addDisposable(Observable.timer(1500, TimeUnit.MILLISECONDS)
                .subscribe { viewState.hideCartChange() })
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCart()
    }
}
