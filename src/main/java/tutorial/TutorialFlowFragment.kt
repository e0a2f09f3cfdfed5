/*
 * Runs a story-style onboarding flow in which a ViewPager of OnboardingPageFragment pages and a
 * StoriesProgressView that advances every ten seconds move in step. The pager pushes each selected
 * page to the progress view through onPageSelected, and the progress view's onNext and onPrev move
 * the pager, so both stay on one index. Edge taps, the next button, the skip button and finished
 * progress each lead either to another page or to navigateToLaunch. Which optional pages appear
 * depends on the two flags set by newInstance.
 */
package tutorial

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import base.viewBinding
import di.FragmentComponent
import navigation.Router
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentTutorialFlowBinding
import ru.obterel.android.feature.launch.LaunchFragment
import ru.obterel.android.view.component.stories.StoriesProgressView
import util.doOnApplyWindowInsets
import java.util.Date
import javax.inject.Inject

class TutorialFlowFragment : BaseFragment() {

    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var fallbackRouter: Router

    private var pagerAdapter: OnboardingPagerAdapter? = null
    private val binding: FragmentTutorialFlowBinding by viewBinding(FragmentTutorialFlowBinding::bind)

    override val layoutId: Int = R.layout.fragment_tutorial_flow

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so both routers are set before the base class's
        // onCreate and before any later callback uses appRouter.
        getComponent(FragmentComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireMainActivity().hideBottomNavigation()

        setupInsets()

        val pages = createPages()
        pagerAdapter = OnboardingPagerAdapter(childFragmentManager, pages)
        binding.pager.adapter = pagerAdapter

        // The story count equals the page count so that story and page indexes line up. Count and
        // duration are set before startStories is called.
        binding.stories.setStoriesCount(pages.size)
        binding.stories.setStoryDuration(10_000L)
        binding.stories.startStories()
        // onPageScrolled fires repeatedly during drags, and the label follows pager.currentItem
        // rather than the scrolled position. The button therefore shows the start text only while
        // the last page is current.
        binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val currentItem = binding.pager.currentItem
                val adapter = pagerAdapter
                if (adapter != null && currentItem == adapter.count - 1) {
                    binding.nextButton.setText(getString(R.string.onboarding_start))
                } else {
                    binding.nextButton.setText(getString(R.string.onboarding_next))
                }
            }

            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageSelected(position: Int) {
                binding.stories.setStory(position)
            }
        })
        binding.nextButton.setOnClickListener {
            onNextClicked()
        }
        binding.stories.setStoriesListener(object : StoriesProgressView.StoriesListener {
            override fun onNext() {
                val nextIndex = binding.pager.currentItem + 1
                binding.pager.setCurrentItem(nextIndex, true)
            }

            override fun onPrev() {
                val previousIndex = binding.pager.currentItem - 1
                // Unlike onNext, this jump is not animated.
                binding.pager.setCurrentItem(previousIndex)
            }

            override fun onComplete() {
                navigateToLaunch()
            }
        })

        // Every branch returns false, so touches are never consumed and the ViewPager still
        // handles swipes itself. The listener only pauses the stories on down and move, and on up
        // either resumes them or changes the page by tap.
        binding.pager.setOnTouchListener(object : View.OnTouchListener {
            private var lastTapTime: Long? = null
            private var downX = 0f
            private var downY = 0f
            // Raw pixels, not scaled for density: an up event counts as a tap only if it lies
            // strictly within 50 px of the down point on both axes.
            private val touchSlop = 50

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastTapTime = Date().time
                        downX = event.x
                        downY = event.y
                        binding.stories.pauseStories()
                    }
                    MotionEvent.ACTION_UP -> {
                        val isNearDownX = downX + touchSlop > event.x && downX - touchSlop < event.x
                        val isNearDownY = downY + touchSlop > event.y && downY - touchSlop < event.y
                        if (isNearDownX && isNearDownY) {
                            // it's a tap
                            val currentTime = Date().time
                            // With no recorded down time the duration is measured from 0 and is
                            // huge, so the up is handled like a long press and only resumes.
                            val lastTapDuration = currentTime - (lastTapTime ?: 0L)
                            if (lastTapDuration < 1000) {
                                // it's a short press
                                val width = resources.displayMetrics.widthPixels
                                // Integer division: on a 1080 px wide screen, width / 5 is 216, so
                                // taps with x above 864 go forward and taps below 216 go back.
                                if (downX > width / 5 * 4) {
                                    // tap on right
                                    val nextIndex = binding.pager.currentItem + 1
                                    // On the last page nextIndex equals the page count, so a right
                                    // tap finishes the flow instead of paging.
                                    if (nextIndex == (pagerAdapter?.count ?: 0)) {
                                        navigateToLaunch()
                                    } else {
                                        binding.pager.setCurrentItem(nextIndex, true)
                                    }
                                    return false
                                } else if (downX < width / 5) {
                                    // tap on left
                                    val previousIndex = binding.pager.currentItem - 1
                                    // The first page has no predecessor, so the paused progress is
                                    // resumed instead.
                                    if (binding.pager.currentItem == 0) {
                                        binding.stories.resumeStories()
                                    } else {
                                        binding.pager.setCurrentItem(previousIndex, true)
                                    }
                                    return false
                                }
                                // A tap in the middle steps nowhere: the progress goes on.
                                binding.stories.resumeStories()
                                return false
                            }
                        }
                        // Reached for drags beyond the slop and for presses held 1000 ms or
                        // longer; both only resume the paused progress.
                        binding.stories.resumeStories()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        binding.stories.pauseStories()
                    }
                }
                return false
            }
        })

        binding.skip.setOnClickListener { navigateToLaunch() }
    }

    /**
     * Builds three to five pages: two fixed pages, then the bonus and referral pages when their
     * flags allow, then a fixed last page. Only the bonus and referral pages color the first title
     * part.
     */
    private fun createPages(): MutableList<OnboardingPageFragment> {
        val pages = mutableListOf(
            OnboardingPageFragment.newInstance(R.layout.onboarding_1, R.string.onboarding_1_title_1, R.string.onboarding_1_title_2, false),
            OnboardingPageFragment.newInstance(R.layout.onboarding_2, R.string.onboarding_2_title_1, R.string.onboarding_2_title_2, false)
        )
        // A missing key defaults to true and shows the page, but with no arguments at all the
        // comparison with true fails and the page is left out.
        if (arguments?.getBoolean("ru.goulash.sytyikorol.extra.HAS_BONUS_PROGRAM", true) == true) {
            pages.add(OnboardingPageFragment.newInstance(R.layout.onboarding_3, R.string.onboarding_3_title_1, R.string.onboarding_3_title_2, true))
        }
        if (arguments?.getBoolean("ru.goulash.sytyikorol.extra.HAS_REFERRAL_PROGRAM", true) == true) {
            pages.add(OnboardingPageFragment.newInstance(R.layout.onboarding_4, R.string.onboarding_4_title_1, R.string.onboarding_4_title_2, true))
        }
        pages.add(OnboardingPageFragment.newInstance(R.layout.onboarding_5, R.string.onboarding_5_title_1, R.string.onboarding_5_title_2, false))

        return pages
    }

    /**
     * The skip button is padded below the status bar and the root above the navigation bar,
     * updated whenever insets are applied.
     */
    private fun setupInsets() = with(binding) {
        skip.doOnApplyWindowInsets { view, insets ->
            view.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        }

        root.doOnApplyWindowInsets { view, insets ->
            view.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
        }
    }

    private fun onNextClicked() {
        with(binding) {
            val currentIndex = pager.currentItem
            // Same rule as the right-edge tap: advance while not on the last page, finish from it;
            // this jump is not animated.
            if (currentIndex < pagerAdapter!!.count - 1) {
                pager.setCurrentItem(pager.currentItem + 1)
            } else {
                navigateToLaunch()
            }
        }
    }

    /**
     * Skip, next on the last page, a right tap on the last page and completed progress all end
     * here.
     */
    private fun navigateToLaunch() {
        appRouter.navigateTo(AppScreens.startScreen(
            "delivery",
            showNavBar = false,
            canSkip = true,
            sourceScreen = LaunchFragment::class.java.canonicalName.orEmpty()
        ))
    }

    companion object {
        fun newInstance(
            hasReferralProgram: Boolean,
            hasBonusProgram: Boolean
        ) = TutorialFlowFragment().apply {
            arguments = bundleOf(
                "ru.goulash.sytyikorol.extra.HAS_REFERRAL_PROGRAM" to hasReferralProgram,
                "ru.goulash.sytyikorol.extra.HAS_BONUS_PROGRAM" to hasBonusProgram
            )
        }
    }
}
