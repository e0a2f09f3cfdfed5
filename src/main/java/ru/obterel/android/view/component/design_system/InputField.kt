/*
 * An EditText whose setError(Boolean) shows the platform error with the required message or clears
 * it.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import ru.obterel.android.R

/** A form's text field that can be marked as wrong (required or invalid). */
class InputField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun setError(isError: Boolean) {
        // Every error uses the same required text; false passes null, which removes the error.
        error = if (isError) context.getString(R.string.required) else null
    }
}
