package di

import ru.obterel.android.view.dialog.CartItemDialog

interface CatalogComponent {
    fun inject(dialog: CartItemDialog)
}
