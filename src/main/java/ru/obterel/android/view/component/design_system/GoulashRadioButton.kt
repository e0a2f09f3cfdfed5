package ru.obterel.android.view.component.design_system

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.radiobutton.MaterialRadioButton

/** The app's radio button. */
class GoulashRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialRadioButton(context, attrs)
