/*
 * Keeps the hint without the asterisk in plainHint and rebuilds the shown hint from it whenever
 * the hint or the required flag changes. That way the asterisk is added only once and can be
 * removed again. The class also shows the required error and reads or writes the inner EditText's
 * text.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputLayout
import ru.obterel.android.R

/**
 * A form field whose hint can carry a red asterisk for "required", marked wrong with its error,
 * and read and written as text.
 */
class RequiredTextInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputLayout(context, attrs) {

    /** Hears every change of the field's text. */
    fun interface TextChangedListener {
        fun onTextChanged(text: Editable?)
    }

    private var plainHint: CharSequence? = null
    private var needShowRequiredSymbol = false

    fun setHint(hint: String) {
        plainHint = hint
        applyHint()
    }

    fun setNeedShowRequiredSymbol(show: Boolean) {
        needShowRequiredSymbol = show
        applyHint()
    }

    private fun applyHint() {
        // If setHint was never called, the first rebuild takes the current hint (for example, one
        // from the layout) as the plain hint and keeps it from then on.
        if (plainHint == null) plainHint = hint
        val text = SpannableStringBuilder(plainHint ?: "")
        if (needShowRequiredSymbol) {
            val start = text.length
            // For example, "Name" becomes "Name *" with only " *" in red, and switching the flag
            // off gives "Name" again.
            text.append(" *")
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_red)), start, text.length, 0)
        }
        hint = text
    }

    /** true marks the field wrong (shows its error), false clears the mark. */
    fun setError(isError: Boolean) {
        error = if (isError) context.getString(R.string.required) else null
    }

    /**
     * Returns null while there is no EditText inside the layout. In that state setText does
     * nothing and setTextChangedListener registers nothing. Each listener call adds another
     * watcher.
     */
    fun getText(): CharSequence? = editText?.text

    fun setText(text: CharSequence?) {
        editText?.setText(text)
    }

    fun setTextChangedListener(listener: TextChangedListener) {
        editText?.doAfterTextChanged { listener.onTextChanged(it) }
    }
}
