/*
 * Members injection, inherited by AppComponent, for the home screen, the dish search, the catalog
 * sort dialog and the combo menu selector.
 */
package di

import ru.obterel.android.view.dialog.SearchDishDialog
import ru.obterel.android.view.fragment.SelectorOfComboMenuItemsFragment
import ru.obterel.android.view.dialog.SortCatalogDialog
import ru.obterel.android.view.fragment.HomeFragment

interface CatalogComponent {
    fun inject(fragment: HomeFragment)

    fun inject(dialog: SearchDishDialog)

    fun inject(dialog: SortCatalogDialog)

    fun inject(fragment: SelectorOfComboMenuItemsFragment)
}
