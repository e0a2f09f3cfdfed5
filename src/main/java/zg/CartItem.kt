/*
 * Holds the choices made on a product card. groups is built once from the catalog product, and
 * each modifier carries a mutable selection flag that modifierIds and price read. quantity looks
 * for the matching line in the cart last given to the constructor or setCart, so changing a
 * selection can change quantity.
 */
package zg

import model.Cart
import model.CatalogItem

/**
 * A product on its card as the customer puts it together: the modifiers chosen in each group, the
 * ingredients left out (options) and how many of this choice the cart holds.
 */
class CartItem(val item: CatalogItem, cart: Cart) {

    val id: Int get() = item.id

    val catalogId: Int get() = item.id

    var comment: String = ""

    /**
     * A group with no options of its own takes the product's modifiers whose groupId matches it;
     * the replacement group, when present, is added last and hidden.
     */
    val groups: List<ModifierGroup> = item.modifierGroups.map { group ->
        val options = group.options.ifEmpty { item.modifiers.filter { it.groupId == group.id } }
        ModifierGroup(group, options.map { Modifier(it.id, group.id, it.price) })
    } + listOfNotNull(item.replacementModifier?.let { group ->
        ModifierGroup(group, group.options.map { Modifier(it.id, group.id, it.price) }, visible = false)
    })

    /** The ids of the groups the product belongs to (none: every group applies). */
    val groupIds: List<Int> = emptyList()

    /** The ingredients that may be left out; selected: left out. */
    var options: List<Option> = item.ingredients.map { Option(it.id, it.title.orEmpty(), false) }
        private set

    private var cart: Cart = cart
    private var pending: List<Int> = emptyList()

    /** The ids of the chosen modifiers of every group. */
    val modifierIds: List<Int> get() = groups.flatMap { group -> group.modifiers.filter { it.isSelected }.map { it.id } }

    /** The price of one, with the chosen modifiers. */
    val price: Double get() = (item.discountPrice ?: item.price) + groups.sumOf { group -> group.modifiers.filter { it.isSelected }.sumOf { it.price } }

    /** How many of the product with exactly these modifiers the cart holds. */
    val quantity: Int get() = line()?.count ?: 0

    /**
     * Finds the first line for this product whose options match the chosen modifier ids, as
     * hasSameOptions decides; it is null when none matches.
     */
    private fun line() = cart.items.firstOrNull { it.productId == item.id && it.hasSameOptions(modifierIds) }

    fun addModifierId(modifierId: Int) {
        // Selects the modifier in the first group that contains it, and onlySelect keeps an
        // already chosen one chosen; an id found in no group is ignored.
        groups.firstOrNull { group -> group.modifiers.any { it.id == modifierId } }?.setSelectedModifier(modifierId, onlySelect = true)
    }

    fun resetModifiers() {
        pending = emptyList()
    }

    fun setModifierSelections(selections: List<Int>) {
        pending = selections
    }

    fun setPendingModifiers(selections: List<Int>) {
        pending = selections
    }

    /** Takes the cart's state: the count and the ingredients left out of this product. */
    fun setExcludedItems(items: List<model.CartItem>) {
        // Takes the left-out ingredient ids from the line matching the chosen modifiers, else from
        // any line of the product, else none. Each option is then marked by whether its id is
        // among them.
        val left = (line() ?: cart.items.firstOrNull { it.productId == item.id })?.ingredientIds.orEmpty()
        options = options.map { it.copy(isSelected = it.id in left) }
    }

    /**
     * Replaces the cart in which quantity and setExcludedItems look up lines; the selections are
     * kept.
     */
    fun setCart(cart: Cart) {
        this.cart = cart
    }

    data class Option(val id: Int, val title: String, val isSelected: Boolean)

    class Modifier(val id: Int, val groupId: Int, val price: Double) {
        var isSelected = false
    }

    class ModifierGroup(val source: CatalogItem.ModifierGroup, val modifiers: List<Modifier>, val visible: Boolean = true) {
        val groupId: Int get() = source.id
        val title: String get() = source.title
        val minSelection: Int get() = source.minCount
        val maxSelection: Int get() = source.maxCount
        /**
         * A maximum of 1 makes a single-choice group; any other maximum, 0 included, allows
         * several.
         */
        val multiSelect: Boolean get() = source.maxCount != 1
        val required: Boolean get() = source.minCount > 0
        val allowedIds: List<Int>? = null

        /**
         * Chooses the modifier, or takes it back when chosen; a single-choice group replaces its
         * choice, a full group takes no more.
         */
        fun setSelectedModifier(modifierId: Int, onlySelect: Boolean = false) {
            val modifier = modifiers.firstOrNull { it.id == modifierId } ?: return
            when {
                modifier.isSelected -> if (!onlySelect) modifier.isSelected = false
                !multiSelect -> modifiers.forEach { it.isSelected = it === modifier }
                // Example: with maxCount 2 and two chosen, a third is ignored; maxCount 0 puts no
                // cap on the count.
                maxSelection > 0 && modifiers.count { it.isSelected } >= maxSelection -> Unit
                else -> modifier.isSelected = true
            }
        }
    }
}
