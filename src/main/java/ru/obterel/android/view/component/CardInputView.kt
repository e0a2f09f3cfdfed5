/*
 * TextInputLayout that wraps its own TextInputEditText, created in code. Text, IME locales,
 * watchers and focus go to that inner field, while the error line belongs to the layout.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.os.LocaleList
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * A card field of the card entry screen: its own text field, a formatter on what is typed and an
 * error line under it.
 */
class CardInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs) {

    private val input = TextInputEditText(getContext()).also { addView(it) }

    var imeHintLocales: LocaleList?
        get() = input.imeHintLocales
        set(value) {
            input.imeHintLocales = value
        }

    /** Formats what is typed, as the watcher does. */
    fun setFormatter(formatter: TextWatcher?) {
        // A null formatter is ignored. Each call adds another watcher, and earlier ones stay
        // attached.
        formatter?.let(input::addTextChangedListener)
    }

    fun setOnTextChanged(listener: (CharSequence?) -> Unit) {
        // Each call adds a further listener, which fires after every edit with the current text.
        input.doAfterTextChanged { listener(it) }
    }

    fun setErrorVisible(visible: Boolean) {
        isErrorEnabled = visible
    }

    fun setTextError(text: String) {
        error = text
    }

    fun requestInputFocus() = input.requestFocus()
}
