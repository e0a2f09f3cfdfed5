package ru.obterel.android.view.component.stories

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * A row of progress bars, one per story: the current one fills over the story's duration, then
 * the listener hears onNext, or onComplete after the last story.
 */
class StoriesProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface StoriesListener {
        fun onNext()
        fun onPrev()
        fun onComplete()
    }

    private val bars = mutableListOf<ProgressBar>()
    private var duration = 0L
    private var current = -1
    private var elapsed = 0L
    private var running = false
    private var listener: StoriesListener? = null

    // Ticks by the clock rather than by an animator, so a story lasts its time even when the
    // system turns animations off.
    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            elapsed += TICK
            bars[current].progress = (MAX * elapsed / duration.coerceAtLeast(1)).toInt().coerceAtMost(MAX)
            if (elapsed < duration) {
                postDelayed(this, TICK)
            } else {
                running = false
                if (current == bars.lastIndex) listener?.onComplete() else listener?.onNext()
            }
        }
    }

    init {
        orientation = HORIZONTAL
    }

    fun setStoriesCount(count: Int) {
        removeAllViews()
        bars.clear()
        repeat(count) {
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = MAX }
            addView(bar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            bars += bar
        }
    }

    fun setStoryDuration(duration: Long) {
        this.duration = duration
    }

    fun setStoriesListener(listener: StoriesListener) {
        this.listener = listener
    }

    fun startStories() = setStory(0)

    /** Shows the story at index: those before it full, those after it empty, it from the start. */
    fun setStory(index: Int) {
        if (index !in bars.indices || index == current && running) return
        current = index
        bars.forEachIndexed { i, bar -> bar.progress = if (i < index) MAX else 0 }
        elapsed = 0
        removeCallbacks(tick)
        running = true
        postDelayed(tick, TICK)
    }

    fun pauseStories() {
        running = false
        removeCallbacks(tick)
    }

    fun resumeStories() {
        if (running || current !in bars.indices || elapsed >= duration) return
        running = true
        postDelayed(tick, TICK)
    }

    override fun onDetachedFromWindow() {
        pauseStories()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX = 1000
        const val TICK = 50L
    }
}
