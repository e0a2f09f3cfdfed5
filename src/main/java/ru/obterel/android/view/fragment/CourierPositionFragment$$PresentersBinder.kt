/*
 * Binds CourierPositionFragment's "presenter" field for Moxy. The fragment's providePresenter
 * creates instances when Moxy has none kept, and bind assigns the instance after a cast.
 */
package ru.obterel.android.view.fragment

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.CourierPositionPresenter

/**
 * Binds the "presenter" field of CourierPositionFragment.
 */
class `CourierPositionFragment$$PresentersBinder` : PresenterBinder<CourierPositionFragment>() {
    class PresenterBinding : PresenterField<CourierPositionFragment>("presenter", null, CourierPositionPresenter::class.java) {
        override fun bind(target: CourierPositionFragment, presenter: MvpPresenter<*>) {
            // The parameters are non-null, so Moxy must pass a target and a presenter; a presenter
            // of another class throws here.
            target.presenter = presenter as CourierPositionPresenter
        }

        override fun providePresenter(delegated: CourierPositionFragment): MvpPresenter<*> = delegated.providePresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in CourierPositionFragment>> = mutableListOf(PresenterBinding())
}
