package ru.obterel.android.view.fragment

import q9.c_2

internal object ToolbarInsetsTypeSetup : (c_2) -> Unit {
    /**
     * Inset type scope for the toolbar; same call as the content variant.
     */
    override fun invoke(scope: c_2) {
        scope.d()
    }
}
