/*
 * Shows a horizontal pager of banner pages whose ids come from the fragment arguments: the
 * presenter gets them in createPresenter and sends them back through showBanners and selectPage. A
 * page-change callback, registered in onViewCreated and unregistered when the binding is released,
 * drives the current BannerFragment's stories. Child banner fragments report through BannerHost
 * when their stories run out at either end, which moves the pager one page or leaves through the
 * router at the first or last page.
 */
package ru.obterel.android.view.fragment.banners

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import di.ViewComponent

import javax.inject.Inject
import javax.inject.Provider

import kh.BannerPagerView

import pager.BannerPagerAdapter
import pager.FragmentLookup

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentBannerPagerBinding
import ru.obterel.android.presenter.banners.BannersPagerPresenter

import navigation.Router

import base.BaseFragment
import base.ViewBindingUtils

import transformer.DefaultPageTransformer
import transformer.RtlPageTransformer

class BannerPagerFragment : BaseFragment(), BannerPagerView, BannerFragment.BannerHost {

    // The page callback is unregistered when the view binding is released
    private val binding: FragmentBannerPagerBinding by ViewBindingUtils.viewBinding(this, FragmentBannerPagerBinding::bind) { binding ->
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Assigned in onViewCreated; the binding's release callback reads it to unregister it from the
     * pager.
     */
    private lateinit var pageChangeCallback: ViewPager2.OnPageChangeCallback

    @Inject
    lateinit var presenterProvider: Provider<BannersPagerPresenter>

    @InjectPresenter
    lateinit var presenter: BannersPagerPresenter

    @Inject
    lateinit var router: Router

    // region Fragment lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenterProvider is set before any presenter
        // creation that the base class may trigger there.
        getComponent(ViewComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // endregion Fragment lifecycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.viewPager.setPageTransformer(createPageTransformer())

        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

            // Starts at NO_POSITION (-1), so the first selection of any real page counts as a
            // change, and repeated callbacks for the same position are ignored.
            private var selectedPage: Int = RecyclerView.NO_POSITION

            override fun onPageScrollStateChanged(state: Int) {
                // When the current page is not a BannerFragment, the safe cast yields null and the
                // state change has no effect.
                val fragment = FragmentLookup.findCurrentFragment(binding.viewPager, childFragmentManager) as? BannerFragment

                when (state) {
                    // Stories resume only once the pager settles idle, and pause for both dragging
                    // and settling, so a page never plays while moving.
                    ViewPager2.SCROLL_STATE_IDLE -> fragment?.resumeStories()
                    ViewPager2.SCROLL_STATE_DRAGGING -> fragment?.pauseStories()
                    ViewPager2.SCROLL_STATE_SETTLING -> fragment?.pauseStories()
                }
            }

            override fun onPageSelected(position: Int) {
                val fragment = FragmentLookup.findCurrentFragment(binding.viewPager, childFragmentManager) as? BannerFragment

                if (selectedPage != position) {
                    selectedPage = position

                    // Runs once per actual page change and restarts the newly shown page from its
                    // first banner.
                    fragment?.selectFirstBanner()
                }
            }
        }

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    /**
     * Chooses the transformer from the layout direction of the current configuration, so RTL
     * locales get RtlPageTransformer.
     */
    private fun createPageTransformer(): ViewPager2.PageTransformer = if (requireContext().resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
        RtlPageTransformer()
    } else {
        DefaultPageTransformer()
    }

    // region presenter

    override val layoutId = R.layout.fragment_banner_pager

    override fun selectPage(position: Int, animated: Boolean) {
        binding.viewPager.setCurrentItem(position, animated)
    }

    @ProvidePresenter
    fun createPresenter(): BannersPagerPresenter {
        val presenter = presenterProvider.get()
        val args = requireArguments()
        // Int.MIN_VALUE marks a missing page and an empty array marks missing pages, because
        // newInstance stores both or neither.
        val page = args.getInt(ARG_PAGE, Int.MIN_VALUE)
        val pageArray = args.getIntArray(ARG_PAGES) ?: intArrayOf()

        presenter.initPages(page, pageArray)

        return presenter
    }

    // endregion presenter

    // region BannerPagerView

    override fun showBanners(pageIdArray: IntArray) {
        binding.viewPager.adapter = BannerPagerAdapter(this, pageIdArray)
    }

    // endregion BannerPagerView

    override fun onStoriesFinished() {
        // With 3 pages and currentItem 2, nextPosition is 3, which equals itemCount, so the router
        // exits instead of paging.
        val nextPosition = binding.viewPager.currentItem + 1

        if (nextPosition == binding.viewPager.adapter!!.itemCount) {
            router.exit()
        } else {
            binding.viewPager.setCurrentItem(nextPosition)
        }
    }

    override fun onStoriesStarted() {
        // At page 0, previousPosition is -1, so going back past the first page exits.
        val previousPosition = binding.viewPager.currentItem - 1

        if (previousPosition < 0) {
            router.exit()
        } else {
            binding.viewPager.setCurrentItem(previousPosition)
        }
    }

    override fun dismiss() {
        router.exit()
    }

    companion object {

        private const val ARG_PAGE = "ru.goulash.sytyikorol.extra.PROMO_PAGE"
        private const val ARG_PAGES = "ru.goulash.sytyikorol.extra.PROMO_PAGE_ARRAY"

        fun newInstance(page: Int?, pageArray: IntArray?): BannerPagerFragment {
            val args = Bundle().apply {
                // Both arguments are written only when neither is null, which leaves the bundle
                // empty otherwise.
                if (page != null && pageArray != null) {
                    putInt(ARG_PAGE, page)
                    putIntArray(ARG_PAGES, pageArray)
                }
            }

            return BannerPagerFragment().apply {
                arguments = args
            }
        }
    }
}
