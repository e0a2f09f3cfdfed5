/*
 * Moxy uses this to hand TipsReceiptFragment its presenter. providePresenter asks the fragment for
 * a TipsReceiptPresenter, and bind stores the instance Moxy hands back in the fragment's presenter
 * property.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.TipsReceiptPresenter

/**
 * Binds the "presenter" field of TipsReceiptFragment.
 */
class `TipsReceiptFragment$$PresentersBinder` : PresenterBinder<TipsReceiptFragment>() {
    class PresenterBinding : PresenterField<TipsReceiptFragment>("presenter", null, TipsReceiptPresenter::class.java) {
        override fun bind(target: TipsReceiptFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as TipsReceiptPresenter
        }

        override fun providePresenter(delegated: TipsReceiptFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    /**
     * With one field, Moxy manages exactly one presenter for this fragment.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in TipsReceiptFragment>> = mutableListOf(PresenterBinding())
}
