/*
 * Wires SavedAddressesRedesignFragment into Moxy through one presenter field. Moxy reads the list
 * from getPresenterFields and calls providePresenter when it needs an instance. It then calls bind
 * to store that instance in the fragment.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.SavedAddressesPresenter

/**
 * Binds the fragment's presenter field for Moxy and takes the instance from the fragment's
 * providePresenter.
 */
class `SavedAddressesRedesignFragment$$PresentersBinder` : PresenterBinder<SavedAddressesRedesignFragment>() {

    /**
     * Each call builds a new list holding one new field object; as an inner class, that field
     * keeps a reference to this binder.
     */
    override fun getPresenterFields(): List<PresenterField<in SavedAddressesRedesignFragment>> = arrayListOf(
        SavedAddressesPresenterField(),
    )

    inner class SavedAddressesPresenterField : PresenterField<SavedAddressesRedesignFragment>(
        "presenter",
        null,
        SavedAddressesPresenter::class.java,
    ) {
        override fun bind(target: SavedAddressesRedesignFragment, presenter: MvpPresenter<*>) {
            // The cast holds because this field is declared for SavedAddressesPresenter.
            target.presenter = presenter as SavedAddressesPresenter
        }

        override fun providePresenter(delegated: SavedAddressesRedesignFragment): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
