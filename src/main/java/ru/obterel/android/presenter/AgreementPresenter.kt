/*
 * Fetches the info page selected by page and moves the view through its loading, content and
 * load-error states. The first load starts when the first view attaches.
 */
package ru.obterel.android.presenter

import kh.AgreementView
import moxy.InjectViewState
import ng.GetInfoPageUseCase
import model.InfoPage
import callback.Callback
import vg.InfoPageType

@InjectViewState
class AgreementPresenter(private val getInfoPageUseCase: GetInfoPageUseCase) : BasePresenter<AgreementView>() {
    /**
     * Set this before the first view attaches, because onFirstViewAttach loads it at once. Later
     * changes apply only on the next loadInfoPage call.
     */
    var page: InfoPageType = InfoPageType.PRIVATE_POLICY

    fun loadInfoPage() {
        viewState.showLoading(true)
        val callback: Callback<InfoPage> = object : Callback<InfoPage>() {
            override fun onSuccess(result: InfoPage) {
                viewState.showLoading(false)
                viewState.showPage(result)
                viewState.showLoadError(false)
            }

            // A failure hides the spinner and raises the error flag, but it does not clear a page
            // shown earlier.
            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showLoadError(true)
            }
        }
        getInfoPageUseCase.execute(callback, page)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadInfoPage()
    }
}
