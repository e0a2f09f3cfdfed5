/*
 * Selects only the status-bars inset type, the third flag, and hands it to ToolbarInsetsTypeSetup
 * to apply.
 */
package ru.obterel.android.view.fragment

import dev.chrisbanes.insetter.InsetterDsl

// Настройка отступов тулбара
internal object ToolbarInsetsSetup : (InsetterDsl) -> Unit {
    override fun invoke(builder: InsetterDsl) {
        builder.type(false, false, true, false, false, false, false, false, ToolbarInsetsTypeSetup)
    }
}
