/*
 * Tells the Moxy presenter machinery how to obtain and assign the one presenter of BannerFragment:
 * providePresenter asks the fragment's own factory method, and bind casts the result and stores it
 * in the fragment's presenter property.
 */
package ru.obterel.android.view.fragment.banners

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.obterel.android.presenter.banners.BannerNewPresenter

class `BannerFragment$$PresentersBinder` : PresenterBinder<BannerFragment>() {
    class PresenterBinding: PresenterField<BannerFragment>("presenter", null, BannerNewPresenter::class.java) {
        override fun bind(target: BannerFragment?, presenter: MvpPresenter<*>?) {
            target!!.presenter = presenter as BannerNewPresenter
        }

        override fun providePresenter(delegated: BannerFragment?): MvpPresenter<*> = delegated!!.providePresenter()
    }

    /**
     * The list holds a single binding, so the fragment has exactly one managed presenter.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in BannerFragment>> {
        val presenters = ArrayList<PresenterField<in BannerFragment>>(1)

        presenters.add(PresenterBinding())

        return presenters
    }
}
