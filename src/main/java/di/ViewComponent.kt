/*
 * A component that extends this injects both banner screens, each through its own overload.
 */
package di

import ru.obterel.android.view.fragment.banners.BannerFragment
import ru.obterel.android.view.fragment.banners.BannerPagerFragment

interface ViewComponent {
    fun inject(fragment: BannerFragment)

    fun inject(fragment: BannerPagerFragment)
}
