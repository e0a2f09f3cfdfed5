/*
 * Binds OrdersHistoryFragment's "presenter" field for Moxy. The fragment's providePresenter
 * creates instances, and bind casts the instance Moxy keeps and assigns it.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.OrdersHistoryPresenter

/**
 * Binds the "presenter" field of OrdersHistoryFragment.
 */
class `OrdersHistoryFragment$$PresentersBinder` : PresenterBinder<OrdersHistoryFragment>() {
    class PresenterBinding : PresenterField<OrdersHistoryFragment>("presenter", null, OrdersHistoryPresenter::class.java) {
        override fun bind(target: OrdersHistoryFragment, presenter: MvpPresenter<*>) {
            // A presenter of another class throws at the cast.
            target.presenter = presenter as OrdersHistoryPresenter
        }

        override fun providePresenter(delegated: OrdersHistoryFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in OrdersHistoryFragment>> = mutableListOf(PresenterBinding())
}
