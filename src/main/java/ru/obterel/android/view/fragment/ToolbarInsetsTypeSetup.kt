/*
 * Applies the status-bar inset chosen by ToolbarInsetsSetup to the toolbar as padding, not margin.
 */
package ru.obterel.android.view.fragment

import dev.chrisbanes.insetter.InsetterApplyTypeDsl

internal object ToolbarInsetsTypeSetup : (InsetterApplyTypeDsl) -> Unit {
    override fun invoke(scope: InsetterApplyTypeDsl) {
        scope.padding()
    }
}
