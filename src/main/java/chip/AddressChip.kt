/*
 * Sets up a checkable chip with no check icon, plus a text size in two steps.
 */
package chip

import android.content.Context
import android.util.TypedValue
import com.google.android.material.chip.Chip

/**
 * A saved address offered as a chip over the map.
 */
class AddressChip(context: Context) : Chip(context) {

    enum class Size(val textSp: Float) { S(12f), M(14f) }

    /**
     * The setter runs only on assignment, so the default M changes no text size until size is set.
     */
    var size: Size = Size.M
        set(value) {
            field = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, value.textSp)
        }

    init {
        isCheckable = true
        isCheckedIconVisible = false
    }
}
