/*
 * MaterialButton made checkable at construction, so each tap toggles its checked state; setIconId
 * sets the icon from a drawable resource.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import com.google.android.material.button.MaterialButton

/** A button with an icon that stays checked once tapped, until it is unchecked. */
class CheckableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    init {
        isCheckable = true
    }

    fun setIconId(@DrawableRes iconId: Int) = setIconResource(iconId)
}
