/*
 * Keeps one horizontal ProgressBar per story and times the current one with a tick posted every
 * FRAME ms on the view. Run time is elapsed, banked at each pause, plus the uptime since
 * startedAt, and running says whether a tick is pending. The bars come from setStoriesCount and a
 * story starts with setCurrentIndex. The view never moves to the next bar on its own; it only
 * tells the listener that the story ended.
 */
package ru.obterel.android.view.component.stories

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * A bar per story: the current one fills over the story's duration, those before it are full.
 * When a story's bar is full the listener hears of the next page, after the last of the end. It
 * ticks by the clock rather than by an animator, so a story lasts its time even when the system
 * turns animations off. The promo stories use Listener, the onboarding StoriesListener.
 */
class StoriesProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface Listener {
        fun onNextPageSwiped()
        fun onStoryChanged()
        fun onComplete()
    }

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private val bars = mutableListOf<ProgressBar>()
    private var duration = 0L
    /**
     * One field serves both listener kinds, so setting one replaces the other.
     */
    private var listener: Listener? = null

    /** How long the current story has run, up to its last pause. */
    private var elapsed = 0L
    private var startedAt = 0L
    private var running = false

    /** Moves the current story's bar on; when the story's time is up, tells the listener. */
    private val tick = object : Runnable {
        override fun run() {
            val index = currentIndex
            val done = elapsed + SystemClock.uptimeMillis() - startedAt
            // For example, a duration of 5000 with 2500 ms run gives 500 of MAX 1000. A duration
            // of 0 or less fills the bar at once and ends the story on the first tick.
            bars[index].progress = if (duration > 0) (MAX * done / duration).toInt().coerceAtMost(MAX) else MAX
            if (done < duration) {
                postDelayed(this, FRAME)
                return
            }
            // This is cleared before the listener runs, so a listener that calls setStory with the
            // same index restarts the story.
            running = false
            if (index < bars.size - 1) listener?.onNextPageSwiped() else listener?.onComplete()
        }
    }

    var currentIndex: Int = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setStoriesListener(listener: Listener) {
        this.listener = listener
    }

    fun setStoriesListener(listener: StoriesListener) {
        this.listener = object : Listener {
            override fun onNextPageSwiped() = listener.onNext()

            // StoriesListener has no matching method, so this event is dropped.
            override fun onStoryChanged() = Unit

            override fun onComplete() = listener.onComplete()
        }
    }

    fun startStories() = setCurrentIndex(0)

    /** Shows the story at index from its start, unless it is the one running. */
    fun setStory(index: Int) {
        if (index != currentIndex || !running) setCurrentIndex(index)
    }

    fun pauseStories() = pause()

    fun resumeStories() = resume()

    override fun onDetachedFromWindow() {
        // Stops the tick so it does not keep running for a detached view. The run time is banked,
        // so resume continues where it stopped.
        pause()
        super.onDetachedFromWindow()
    }

    fun setStoriesCount(count: Int) {
        // Cancels a pending tick first, because that tick would index into the cleared bars list.
        release()
        removeAllViews()
        bars.clear()
        repeat(count) {
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = MAX }
            bars += bar
            addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginEnd = 4 })
        }
    }

    fun setStoryDuration(duration: Long) {
        this.duration = duration
    }

    /** Starts the story at index from its beginning. */
    fun setCurrentIndex(index: Int) {
        // An index outside the bars is ignored, and that includes any index before
        // setStoriesCount.
        if (index !in bars.indices) return
        // Removes any pending tick, so only the tick posted below is pending.
        release()
        currentIndex = index
        bars.forEachIndexed { i, bar -> bar.progress = if (i < index) MAX else 0 }
        listener?.onStoryChanged()
        elapsed = 0
        running = true
        startedAt = SystemClock.uptimeMillis()
        postDelayed(tick, FRAME)
    }

    fun pause() {
        if (!running) return
        removeCallbacks(tick)
        elapsed += SystemClock.uptimeMillis() - startedAt
        running = false
    }

    fun resume() {
        // There is nothing to resume while a tick is running, before any story has started, or
        // when the banked time already covers the duration.
        if (running || currentIndex !in bars.indices || elapsed >= duration) return
        running = true
        startedAt = SystemClock.uptimeMillis()
        postDelayed(tick, FRAME)
    }

    /** Stops the running story. */
    fun release() {
        // Unlike pause, this does not bank the run time.
        removeCallbacks(tick)
        running = false
    }

    private companion object {
        /**
         * MAX is the bars' resolution, so progress runs from 0 to 1000 per story; FRAME is the
         * tick interval in ms.
         */
        const val MAX = 1000
        const val FRAME = 50L
    }
}
