/*
 * A text view whose title is set through setTitleText, which simply replaces its text.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A screen's title bar: the title, which also takes the screen's back click.
 */
class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setTitleText(title: CharSequence) {
        text = title
    }
}
