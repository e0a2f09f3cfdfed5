/*
 * Tells Moxy how to fill OrderFragmentRemake's presenter field with an OrderPresenter, through a
 * single binding.
 */
package ru.obterel.android.feature.order.current

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.OrderPresenter

/**
 * Binds the "presenter" field of OrderFragmentRemake.
 */
class `OrderFragmentRemake$$PresentersBinder` : PresenterBinder<OrderFragmentRemake>() {
    class PresenterBinding : PresenterField<OrderFragmentRemake>("presenter", null, OrderPresenter::class.java) {
        override fun bind(target: OrderFragmentRemake, presenter: MvpPresenter<*>) {
            target.presenter = presenter as OrderPresenter
        }

        /**
         * This fragment supplies presenters through createPresenter, not through providePresenter
         * as the other binders do. Renaming it means changing this call.
         */
        override fun providePresenter(delegated: OrderFragmentRemake): MvpPresenter<*> = delegated.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in OrderFragmentRemake>> = mutableListOf(PresenterBinding())
}
