/*
 * Binds BannerPagerFragment to a BannersPagerPresenter for Moxy. The fragment's createPresenter
 * builds the presenter, and bind stores the instance Moxy hands back in the fragment's presenter
 * property.
 */
package ru.obterel.android.view.fragment.banners

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.banners.BannersPagerPresenter

/**
 * Binds the "presenter" field of BannerPagerFragment.
 */
class `BannerPagerFragment$$PresentersBinder` : PresenterBinder<BannerPagerFragment>() {
    class PresenterBinding : PresenterField<BannerPagerFragment>("presenter", null, BannersPagerPresenter::class.java) {
        override fun bind(target: BannerPagerFragment, presenter: MvpPresenter<*>) {
            // The cast is unchecked beyond the declared class, so a different presenter throws
            // here.
            target.presenter = presenter as BannersPagerPresenter
        }

        override fun providePresenter(delegated: BannerPagerFragment): MvpPresenter<*> = delegated.createPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in BannerPagerFragment>> = mutableListOf(PresenterBinding())
}
