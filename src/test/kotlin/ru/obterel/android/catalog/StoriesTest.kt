package ru.obterel.android.catalog

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.testing.TestBackend
import ru.obterel.android.view.component.stories.StoriesProgressView
import ru.obterel.android.view.fragment.MainFragment
import ru.obterel.android.view.fragment.banners.BannerFragment
import ru.obterel.android.view.fragment.banners.BannerPagerFragment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    /** Opens the home screen's banner with this title and waits for its page's first story. */
    private fun openBanner(title: String): Pair<BannerPagerFragment, View> {
        val home = launchHome()
        TestBackend.await { home.requireView().withText(title) != null }
        (home.requireView().withText(title)!!.parent as View).performClick()
        lateinit var pager: BannerPagerFragment
        TestBackend.await {
            pager = home.requireActivity().screen() as? BannerPagerFragment ?: return@await false
            page(pager)?.view?.findViewById<StoriesProgressView>(R.id.storiesProgress)?.currentIndex == 0
        }
        return pager to page(pager)!!.requireView()
    }

    private fun page(pager: BannerPagerFragment) =
        pager.childFragmentManager.fragments.filterIsInstance<BannerFragment>().firstOrNull { it.isResumed }

    private fun View.story() = findViewById<StoriesProgressView>(R.id.storiesProgress).currentIndex

    private fun View.touch(action: Int, x: Float) {
        val time = SystemClock.uptimeMillis()
        findViewById<View>(R.id.image).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100f, 0))
    }

    private fun View.tap(x: Float) {
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun storiesAdvanceEveryTenSecondsAndFollowTapsAndPresses() {
        val (_, story) = openBanner("Новинки недели")
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(1, story.story())
        story.tap(10f)
        assertEquals(0, story.story())
        story.tap(300f)
        assertEquals(1, story.story())
        story.tap(10f)

        story.touch(MotionEvent.ACTION_DOWN, 10f)
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS)
        assertEquals(0, story.story())
        story.touch(MotionEvent.ACTION_UP, 200f)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertEquals(1, story.story())
    }

    @Test
    fun aStoryButtonOpensItsCategory() {
        val (pager, story) = openBanner("Новинки недели")
        story.click(R.id.btnAbout)
        TestBackend.await { pager.requireActivity().screen() is MainFragment }
        val main = pager.requireActivity().screen() as MainFragment
        assertEquals(MainActivity.NavigationAction.SHOW_CATEGORY, main.action)
        assertEquals(2, main.intArgument(MainFragment.ARG_CATEGORY_ID))
    }

    @Test
    fun blankLinksAndUndefinedStoriesDoNothingAndCloseGoesBack() {
        val (pager, story) = openBanner("Акции")
        story.tap(300f)
        assertEquals(1, story.story())
        story.click(R.id.btnAbout)
        story.tap(300f)
        assertEquals(View.GONE, story.findViewById<View>(R.id.btnAbout).visibility)
        assertTrue(pager.isResumed)

        val activity = pager.requireActivity()
        story.click(R.id.closeButton)
        TestBackend.await { activity.screen() is MainFragment }
    }
}
