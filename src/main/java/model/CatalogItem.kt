/*
 * Holds a menu dish as one value: its card text, prices, availability, nutrition per portion and
 * in total, and the options the customer may add. Options come as ModifierGroup values, each
 * listing Modifier choices, while Product describes what a set contains and Tag a label. Every
 * field has a default, so an instance builds with no arguments and any value left out reads as
 * zero, empty, null or its stated default. For example, rating starts at -1 and isAvailable starts
 * true.
 */
package model

/**
 * A dish of the menu.
 */
data class CatalogItem(
    val id: Int = 0,
    val categoryId: Int = 0,
    val title: String = "",
    val description: String? = null,
    val weight: String? = null,
    val measureUnit: String? = null,
    val imageUrl: String? = null,
    val photos: List<String>? = null,
    val price: Double = 0.0,
    val oldPrice: Double? = null,
    val discountPrice: Double? = null,
    val discount: Double? = null,
    val hasPriceMultiplier: Boolean = false,
    val isAvailable: Boolean = true,
    val count: Int = 0,
    val quantity: Double = 0.0,
    val hasModifiers: Boolean = false,
    val modifiers: List<Modifier> = emptyList(),
    val modifierGroups: List<ModifierGroup> = emptyList(),
    val replacementModifier: ModifierGroup? = null,
    val product: Product? = null,
    val includedProducts: List<Product>? = null,
    val tags: List<Tag> = emptyList(),
    val rating: Float = -1f,
    val ratingScores: List<Int> = emptyList(),
    val ratingCount: Int = 0,
    val popularity: Int = 0,
    val fats: Float? = null,
    val proteins: Float? = null,
    val energy: Float? = null,
    val carbohydrates: Float? = null,
    val fatsTotal: Float? = null,
    val proteinsTotal: Float? = null,
    val energyTotal: Float? = null,
    val carbohydratesTotal: Float? = null,
    val consist: String = "",
    val byWeight: Boolean = false,
    val ingredients: List<Cart.Ingredient> = emptyList()
) {

    /**
     * An option of a modifier group, with its own card data.
     */
    data class Modifier(
        val id: Int = 0,
        val groupId: Int = 0,
        val group: Int? = null,
        val title: String = "",
        val description: String? = null,
        val weight: String? = null,
        val photos: List<String>? = null,
        val price: Double = 0.0,
        val quantity: Int = 0,
        val isSelected: Boolean = false,
        val fats: Float? = null,
        val proteins: Float? = null,
        val energy: Float? = null,
        val carbohydrates: Float? = null,
        val fatsTotal: Float? = null,
        val proteinsTotal: Float? = null,
        val energyTotal: Float? = null,
        val carbohydratesTotal: Float? = null,
        val consist: String = ""
    ) {
        /**
         * Exposes quantity under the name count, so code that reads count sees the same chosen
         * number of this option.
         */
        val count: Int get() = quantity

        /**
         * Returns title under the name other code reads; the two never differ.
         */
        val name: String get() = title
    }

    /**
     * A set of options the customer picks from, bounded by minCount and maxCount; isCombo decides
     * which kind it reports as type.
     */
    data class ModifierGroup(
        val id: Int = 0,
        val title: String = "",
        val minCount: Int = 0,
        val maxCount: Int = 0,
        val options: List<Modifier> = emptyList(),
        val isCombo: Boolean = false
    ) {
        /**
         * COMBO when isCombo is true, GROUP otherwise; it is worked out on every read, so it
         * always follows isCombo.
         */
        val type: layouts.ItemLayout.Kind get() = if (isCombo) layouts.ItemLayout.Kind.COMBO else layouts.ItemLayout.Kind.GROUP

        /**
         * Returns the options list itself under another name, so both names see the same elements.
         */
        val modifiers: List<Modifier> get() = options
    }

    /**
     * A product included in a set.
     */
    data class Product(
        val id: Int = 0,
        val title: String = "",
        val description: String? = null,
        val weight: String? = null,
        val imageUrl: String? = null,
        val photos: List<String>? = null,
        val count: Int = 0
    )

    /**
     * A label of a dish; color may be null.
     */
    data class Tag(
        val id: Int = 0,
        val title: String = "",
        val color: String? = null
    )
}
