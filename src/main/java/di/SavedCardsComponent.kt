/*
 * A component that extends this sets the saved cards screen's injected fields.
 */
package di

import ru.obterel.android.view.fragment.SavedCardsFragment

/** Injects the saved cards screen. */
interface SavedCardsComponent {
    fun inject(fragment: SavedCardsFragment)
}
