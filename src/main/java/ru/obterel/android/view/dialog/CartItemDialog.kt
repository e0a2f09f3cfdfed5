package ru.obterel.android.view.dialog

/** The product card, under the name the catalog, the search and the cart open it by. */
typealias CartItemDialog = ru.obterel.android.feature.catalog.screens.item.CartItemDialog
