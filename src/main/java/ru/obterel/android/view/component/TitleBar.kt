/*
 * Builds a horizontal row in code: a back arrow, a title read from android:text that takes the
 * spare width, and an action button at the end. Only the action button has a listener of its own,
 * and the arrow passes its taps on to the bar.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import ru.obterel.android.R

/**
 * A screen's title bar: the back arrow and the title (a tap on the bar goes back, through its own
 * click listener), and an action button at the end.
 */
class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val action: ImageButton

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val back = ImageButton(context).apply {
            setImageResource(R.drawable.ic_back)
            background = null
            // Because the arrow is neither clickable nor focusable, a touch on it is not consumed
            // and goes to the bar itself.
            isClickable = false
            isFocusable = false
        }
        val title = TextView(context).apply {
            textSize = 20f
            // Reads android:text from the layout attributes. With none set, the title shows empty.
            // The typed array is recycled right after.
            val styled = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
            text = styled.getText(0)
            styled.recycle()
        }
        action = ImageButton(context).apply {
            id = R.id.title_action
            setImageResource(R.drawable.ic_delete)
            background = null
        }
        addView(back)
        // Width 0 with weight 1 lets the title fill the space the two buttons leave, which keeps
        // the action at the end.
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(action)
    }

    fun setOnActionClickListener(listener: (View) -> Unit) {
        action.setOnClickListener(listener)
    }
}
