package ru.obterel.android.view.component.stories

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 * A bar per story: the current one fills over the story's duration, those before it are full.
 * When a story's bar is full the listener hears of the next page, after the last of the end.
 */
class StoriesProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface Listener {
        fun onNextPageSwiped()
        fun onStoryChanged()
        fun onComplete()
    }

    private val bars = mutableListOf<ProgressBar>()
    private var duration = 0L
    private var animator: ValueAnimator? = null
    private var listener: Listener? = null

    var currentIndex: Int = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    fun setStoriesListener(listener: Listener) {
        this.listener = listener
    }

    fun setStoriesCount(count: Int) {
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
        if (index !in bars.indices) return
        release()
        currentIndex = index
        bars.forEachIndexed { i, bar -> bar.progress = if (i < index) MAX else 0 }
        listener?.onStoryChanged()
        animator = ValueAnimator.ofInt(0, MAX).apply {
            duration = this@StoriesProgressView.duration
            interpolator = LinearInterpolator()
            addUpdateListener { bars[index].progress = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false

                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    if (index < bars.size - 1) listener?.onNextPageSwiped() else listener?.onComplete()
                }
            })
            start()
        }
    }

    fun pause() {
        animator?.pause()
    }

    fun resume() {
        animator?.resume()
    }

    /** Stops the running story. */
    fun release() {
        animator?.cancel()
        animator = null
    }

    private companion object {
        const val MAX = 1000
    }
}
