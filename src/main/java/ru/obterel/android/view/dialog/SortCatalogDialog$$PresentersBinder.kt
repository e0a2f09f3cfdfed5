/*
 * Moxy binder for SortCatalogDialog. It offers one "presenter" field whose presenter comes from
 * the dialog's providePresenter and is assigned to the dialog when bound.
 */
package ru.obterel.android.view.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SortCatalogPresenter

/**
 * Binds the "presenter" field of SortCatalogDialog.
 */
class `SortCatalogDialog$$PresentersBinder` : PresenterBinder<SortCatalogDialog>() {
    class PresenterBinding : PresenterField<SortCatalogDialog>("presenter", null, SortCatalogPresenter::class.java) {
        /**
         * The parameters are non-null Kotlin types, so a null from Java fails at the call, and a
         * presenter that is not a SortCatalogPresenter fails the cast.
         */
        override fun bind(target: SortCatalogDialog, presenter: MvpPresenter<*>) {
            target.presenter = presenter as SortCatalogPresenter
        }

        override fun providePresenter(delegated: SortCatalogDialog): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in SortCatalogDialog>> = mutableListOf(PresenterBinding())
}
