/*
 * Lets Moxy fill HomeFragment's two presenter fields, one binding each. Each binding asks the
 * fragment's own provide method for a new instance and assigns the cast instance that Moxy keeps.
 * getPresenterFields lists the home binding first, then the catalog binding.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CatalogPresenter
import ru.obterel.android.presenter.catalog.HomePresenter

/**
 * Binds the "homePresenter" and "catalogPresenter" fields of HomeFragment.
 */
class `HomeFragment$$PresentersBinder` : PresenterBinder<HomeFragment>() {
    class HomePresenterBinding : PresenterField<HomeFragment>("homePresenter", null, HomePresenter::class.java) {
        override fun bind(target: HomeFragment, presenter: MvpPresenter<*>) {
            // A presenter that is not a HomePresenter throws at the cast.
            target.homePresenter = presenter as HomePresenter
        }

        override fun providePresenter(delegated: HomeFragment): MvpPresenter<*> = delegated.provideHomePresenter()
    }

    class CatalogPresenterBinding : PresenterField<HomeFragment>("catalogPresenter", null, CatalogPresenter::class.java) {
        override fun bind(target: HomeFragment, presenter: MvpPresenter<*>) {
            target.catalogPresenter = presenter as CatalogPresenter
        }

        /**
         * Catalog instances come from a separate provide method, so the two presenters are created
         * independently.
         */
        override fun providePresenter(delegated: HomeFragment): MvpPresenter<*> = delegated.provideCatalogPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in HomeFragment>> =
        mutableListOf(HomePresenterBinding(), CatalogPresenterBinding())
}
