package ru.obterel.android.view.fragment

import dev.chrisbanes.insetter.InsetterApplyTypeDsl

internal object ContentInsetsTypeSetup : (InsetterApplyTypeDsl) -> Unit {
    /**
     * Inset type scope for the root container; calls only padding.
     */
    override fun invoke(scope: InsetterApplyTypeDsl) {
        scope.padding()
    }
}
