/*
 * Loads the bonus program description on the first view attach and shows either the program or the
 * failure's message.
 */
package ru.obterel.android.presenter

import kh.BonusProgramView
import moxy.InjectViewState
import ng.GetBonusProgramUseCase
import og.BonusProgramInfo
import callback.Callback

@InjectViewState
class BonusProgramPresenter(private val getBonusProgramUseCase: GetBonusProgramUseCase) : BasePresenter<BonusProgramView>() {

    private fun loadBonusProgram() {
        val callback: Callback<BonusProgramInfo> = object : Callback<BonusProgramInfo>() {
            override fun onSuccess(info: BonusProgramInfo) {
                viewState.showProgram(info)
            }

            // e.message can be null, and the view receives it unchanged.
            override fun onError(e: Throwable) {
                viewState.showError(e.message)
            }
        }
        getBonusProgramUseCase.execute(callback, null)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadBonusProgram()
    }
}
