package ru.obterel.android.view.fragment

import q9.d_2

// Настройка отступов корневого контейнера экрана
internal object ContentInsetsSetup : (d_2) -> Unit {
    /**
     * Only the second flag is set. ContentInsetsTypeSetup picks the inset types.
     */
    override fun invoke(builder: d_2) {
        builder.d(false, true, false, false, false, false, false, false, ContentInsetsTypeSetup)
    }
}
