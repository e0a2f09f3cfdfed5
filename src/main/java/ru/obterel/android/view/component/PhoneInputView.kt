/*
 * An EditText whose formatting is installed by a PhoneTextWatcher and whose text changes reach
 * plain String callbacks.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.doAfterTextChanged
import watcher.PhoneTextWatcher

/** A phone number field: its mask watcher formats the text, listeners hear each change after it. */
class PhoneInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    fun addTextWatcher(watcher: PhoneTextWatcher) = watcher.installOn(this)

    fun setOnTextChanged(listener: (String) -> Unit) {
        // Each call adds another watcher instead of replacing one, and a null Editable is passed
        // on as an empty string.
        doAfterTextChanged { listener(it?.toString().orEmpty()) }
    }
}
