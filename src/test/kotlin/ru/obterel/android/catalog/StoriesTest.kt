/*
 * Opens story banners from the home screen and checks how a story page reacts to time, taps, long
 * presses and its buttons. openBanner taps a banner, waits until the banner pager's resumed page
 * is at its first story, and returns the activity together with that page's view. Touches are then
 * sent straight to the page's image, and time is moved on by idling the main looper.
 */
package ru.obterel.android.catalog

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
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

    /** Taps the home screen's banner with this title; gives the activity and its page's first story. */
    private fun openBanner(title: String): Pair<androidx.fragment.app.FragmentActivity, View> {
        val home = launchHome()
        // The banner is tapped through the parent of its title view, once that title has appeared.
        TestBackend.await { home.requireView().withText(title) != null }
        (home.requireView().withText(title)!!.parent as View).performClick()
        val activity = home.requireActivity()
        var story: View? = null
        TestBackend.await {
            val pager = activity.screen() as? BannerPagerFragment
            // Only a resumed BannerFragment counts, so the page picked is the one on screen, not a
            // neighbouring page the pager keeps.
            story = pager?.childFragmentManager?.fragments?.firstOrNull { it is BannerFragment && it.isResumed }?.view
            story?.story() == 0
        }
        return activity to story!!
    }

    private fun View.story() = findViewById<StoriesProgressView>(R.id.storiesProgress).currentIndex

    /**
     * Each event has down time and event time 0, y at 100 and meta state 0; x decides which side
     * of the image is touched.
     */
    private fun View.touch(action: Int, x: Float) =
        findViewById<View>(R.id.image).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0))

    private fun View.tap(x: Float) {
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
    }

    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    @Test
    fun storiesAdvanceFollowTapsAndPressesAndTheirButtonOpensTheProduct() {
        val (activity, story) = openBanner("Новинки недели")
        idle(10)
        // Ten idle seconds move the story on by itself.
        assertEquals(1, story.story())
        // A tap near the left edge, at x 10, goes back to the previous story.
        story.tap(10f)
        assertEquals(0, story.story())
        story.touch(MotionEvent.ACTION_DOWN, 10f)
        // While a finger is down the story is held: twelve seconds pass and the index doesn't
        // change.
        idle(12)
        assertEquals(0, story.story())
        // Lifting the finger at x 200 after the long press only resumes the story; it doesn't
        // move. Ten more seconds then bring the next story.
        story.touch(MotionEvent.ACTION_UP, 200f)
        idle(10)
        assertEquals(1, story.story())

        story.click(R.id.btnAbout)
        TestBackend.await { activity.screen() is MainFragment }
        val main = activity.screen() as MainFragment
        assertEquals(MainActivity.NavigationAction.SHOW_PRODUCT, main.action)
        // The second story's button opens the main screen at product 102.
        assertEquals(102, main.intArgument(MainFragment.ARG_PRODUCT_ID))
    }

    @Test
    fun blankLinksAndUndefinedStoriesDoNothingAndCloseGoesBack() {
        val (activity, story) = openBanner("Акции")
        // A tap at x 300 goes forward.
        story.tap(300f)
        assertEquals(1, story.story())
        // The second story's link is blank, so its button does nothing and the pager stays on
        // screen.
        story.click(R.id.btnAbout)
        story.tap(300f)
        assertEquals(2, story.story())
        // The third story hides its button.
        assertEquals(View.GONE, story.findViewById<View>(R.id.btnAbout).visibility)
        assertEquals(true, activity.screen() is BannerPagerFragment)

        // The close button goes back to the main screen.
        story.click(R.id.closeButton)
        TestBackend.await { activity.screen() is MainFragment }
    }
}
