/*
 * Swaps the button's text for the loading string and disables the button while loading, then puts
 * the saved text back.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button that, while its action runs, is disabled and says so. */
class ProgressButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    private var label: CharSequence? = null

    fun setLoading(loading: Boolean) {
        if (loading) {
            label = text
            text = context.getString(ru.obterel.android.R.string.loading)
        } else {
            // If loading was never switched on, label is null and the text is left as it is.
            label?.let { text = it }
        }
        isEnabled = !loading
    }
}
