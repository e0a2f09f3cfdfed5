/*
 * Moxy binder for SearchDishDialog. It returns one "presenter" field that asks the dialog's
 * providePresenter for a presenter and stores the bound one in the dialog.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SearchPresenter

/**
 * Binds the "presenter" field of SearchDishDialog.
 */
class `SearchDishDialog$$PresentersBinder` : PresenterBinder<SearchDishDialog>() {
    class PresenterBinding : PresenterField<SearchDishDialog>("presenter", null, SearchPresenter::class.java) {
        /**
         * The parameters are non-null Kotlin types, so a null from Java fails at the call, and a
         * presenter that is not a SearchPresenter fails the cast.
         */
        override fun bind(target: SearchDishDialog, presenter: MvpPresenter<*>) {
            target.presenter = presenter as SearchPresenter
        }

        override fun providePresenter(delegated: SearchDishDialog): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SearchDishDialog>> = mutableListOf(PresenterBinding())
}
