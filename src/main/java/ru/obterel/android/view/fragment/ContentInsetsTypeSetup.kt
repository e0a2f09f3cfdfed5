package ru.obterel.android.view.fragment

import q9.c_2

internal object ContentInsetsTypeSetup : (c_2) -> Unit {
    /**
     * Inset type scope for the root container; calls only d.
     */
    override fun invoke(scope: c_2) {
        scope.d()
    }
}
