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
    private var animator: ValueAnimator? = null
    private var listener: StoriesListener? = null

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
        if (index !in bars.indices || index == current && animator?.isStarted == true) return
        current = index
        bars.forEachIndexed { i, bar -> bar.progress = if (i < index) MAX else 0 }
        animator?.removeAllListeners()
        animator?.cancel()
        animator = ValueAnimator.ofInt(0, MAX).apply {
            duration = this@StoriesProgressView.duration
            interpolator = LinearInterpolator()
            addUpdateListener { bars[index].progress = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (index == bars.lastIndex) listener?.onComplete() else listener?.onNext()
                }
            })
            start()
        }
    }

    fun pauseStories() {
        animator?.pause()
    }

    fun resumeStories() {
        animator?.resume()
    }

    override fun onDetachedFromWindow() {
        animator?.removeAllListeners()
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val MAX = 1000
    }
}
