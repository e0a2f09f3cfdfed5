/*
 * Holds the program and percent handed in by setData, and shows each one that is not null when the
 * view first attaches.
 */
package ru.obterel.android.feature.bonus.details.dialog

import bonusinfo.BonusProgramInfoView
import javax.inject.Inject
import model.BonusProgram
import moxy.InjectViewState
import ru.obterel.android.presenter.BasePresenter

/** The bonus program's info, as the card screen loaded it. */
@InjectViewState
class BonusProgramInfoPresenter @Inject constructor() : BasePresenter<BonusProgramInfoView>() {

    private var program: BonusProgram? = null
    private var paymentPercent: Int? = null

    /**
     * Call this before the first attach: onFirstViewAttach runs once, so values set later are not
     * shown.
     */
    fun setData(program: BonusProgram?, paymentPercent: Int?) {
        this.program = program
        this.paymentPercent = paymentPercent
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        program?.let { viewState.showProgram(it) }
        paymentPercent?.let { viewState.showSecondRule(it) }
    }
}
