/*
 * Selects only the navigation-bars inset type, the second flag, and hands it to
 * ContentInsetsTypeSetup to apply as padding.
 */
package ru.obterel.android.view.fragment

import dev.chrisbanes.insetter.InsetterDsl

// Настройка отступов корневого контейнера экрана
internal object ContentInsetsSetup : (InsetterDsl) -> Unit {
    override fun invoke(builder: InsetterDsl) {
        builder.type(false, true, false, false, false, false, false, false, ContentInsetsTypeSetup)
    }
}
