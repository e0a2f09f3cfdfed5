package ru.obterel.android.view.fragment

import q9.d_2

// Настройка отступов тулбара
internal object ToolbarInsetsSetup : (d_2) -> Unit {
    override fun invoke(builder: d_2) {
        // Only the third flag is set; ContentInsetsSetup sets the second.
        builder.d(false, false, true, false, false, false, false, false, ToolbarInsetsTypeSetup)
    }
}
