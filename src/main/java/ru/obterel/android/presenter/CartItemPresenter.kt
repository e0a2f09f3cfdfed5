/*
 * Drives a product card whose modifiers and comments are edited before the item is added to or
 * removed from the cart. init or setInfo stores the arguments first. Moxy's first attach then
 * loads the catalog item, and after a short delay the cart item is rebuilt from it and the
 * repository's cart. Taps change the modifier groups and the comment list, validation gates
 * adding, and each cart use case's answer is written back through updateCartItem. Most methods
 * read cartItem, so they need that first load to have finished.
 */
package ru.obterel.android.presenter

import android.os.Handler
import android.os.Looper
import callback.Callback
import catalog.Comment
import catalog.ComboModifier
import ch.CartItemMapper
import fg.AddCartItemUseCase
import fg.KitchenCommentsUseCase
import fg.RemoveCartItemUseCase
import gg.CatalogItemUseCase
import hh.AnalyticsUtility
import ji.Logger
import iteminfo.CartItemInfo
import javax.inject.Inject
import kh.CartItemView
import model.Cart
import model.CatalogItem
import moxy.InjectViewState
import pg.ModifierSelection
import ru.obterel.android.R
import wg.CartRepository
import zg.CartItem

@InjectViewState
class CartItemPresenter @Inject constructor(
        private val repository: CartRepository,
        private val catalogItemUseCase: CatalogItemUseCase,
        private val mapper: CartItemMapper,
        private val kitchenCommentsUseCase: KitchenCommentsUseCase,
        private val analyticsUtility: AnalyticsUtility,
        private val addCartItemUseCase: AddCartItemUseCase,
        private val removeCartItemUseCase: RemoveCartItemUseCase
) : BasePresenter<CartItemView>() {
    /**
     * Product id that is loaded and sent with comment changes; set by init.
     */
    private var catalogItemId = 0
    /**
     * Modifier ids from init, added to every rebuilt cart item; null adds none.
     */
    private var modifierIds: IntArray? = null
    /**
     * Sent as the cart line id when adding; setInfo leaves it null.
     */
    private var cartItemId: Int? = null
    private var isEditing = false

    private var catalogItem: CatalogItem? = null
    /**
     * Set only by refreshCartItem, so any method reading it before the first successful load
     * throws.
     */
    private lateinit var cartItem: CartItem

    /**
     * Blocks selectModifier when false and feeds isAvailable.
     */
    private var isEnabled = true
    /**
     * Chosen comment ids: rebuilt from the item's selected options on refresh, flipped by
     * toggleModifier, and sent when adding and when comments change.
     */
    private val selectedModifiers = mutableListOf<Int>()
    private var fromScreenName: String = ""

    /**
     * Must run before the first view attach, because loading uses catalogItemId.
     */
    fun init(catalogItemId: Int, modifierIds: IntArray?, cartItemId: Int?, isEditing: Boolean, fromScreenName: String?, isEnabled: Boolean) {
        this.catalogItemId = catalogItemId
        this.modifierIds = modifierIds
        this.cartItemId = cartItemId
        this.isEditing = isEditing
        this.fromScreenName = fromScreenName ?: ""
        this.isEnabled = isEnabled
    }

    fun addToCart(catalogItemId: Int, modifiers: MutableList<ModifierSelection>, price: Double? = null, isAlcohol: Boolean? = null) {
        // A null price falls back to the cart item's current price, which is also what gets
        // logged.
        val itemPrice = price ?: cartItem.price

        // A failed check has already shown its error, and no request or loading state follows.
        if (!validateModifiers()) return

        cartItem.setModifierSelections(emptyList())
        // One change at a time: the control takes no taps until the cart's answer is shown.
        viewState.setLoading(true)

        addCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                cartItem.setPendingModifiers(emptyList())
                updateCartItem(cart)
                viewState.setLoading(false)
                logCartUpdate(cartItem.id, itemPrice, cartItem.quantity.toDouble(), cartItem.comment)
            }

            override fun onError(e: Throwable) {
                cartItem.setPendingModifiers(emptyList())
                // The handler runs only for a cart delivered before dispose, so the line is
                // redrawn from the cart the repository already holds.
                repository.cart.subscribe { cart: Cart -> updateCartItem(cart) }.dispose()
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, AddCartItemUseCase.Params(catalogItemId, itemPrice, cartItemId, modifiers, isAlcohol, selectedModifiers.toList()))
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCatalogItem()
    }

    fun selectModifier(modifierId: Int, groupId: Int, fullRefresh: Boolean = true) {
        if (!isEnabled) return

        // first throws if no group has this id, and so does the modifiers lookup below.
        cartItem.groups.first { it.groupId == groupId }.apply {
            setSelectedModifier(modifierId)

            // Single-choice groups replace the previous selection
            if (!multiSelect) {
                cartItem.resetModifiers()
                val modifier = modifiers.first { it.id == modifierId }
                showModifierItem(modifier)
            }

            if (fullRefresh) {
                viewState.showItemDetails(mapper.toCatalogItem(cartItem))
            } else {
                viewState.showItemDetails(mapper.toCatalogItem(cartItem))
            }

            viewState.showCartButton(mapper.toCatalogItem(cartItem))
        }
    }

    fun reload() = loadCatalogItem()

    private fun loadCatalogItem() {
        viewState.setLoading(true)

        catalogItemUseCase.execute(object : Callback<CatalogItem>() {
            override fun onError(e: Throwable) {
                Logger.logError(e)
                viewState.setLoading(false)
                viewState.setCartVisible(true)
            }

            override fun onSuccess(item: CatalogItem) {
                catalogItem = item

                // The cart item is built 500 ms after the load succeeds, and only then does the
                // loading state end.
                Handler(Looper.getMainLooper()).postDelayed({
                    viewState.setLoading(false)
                    viewState.setCartVisible(false)
                    refreshCartItem(item)
                }, 500)
            }
        }, catalogItemId)
    }

    private fun refreshCartItem(catalogItem: CatalogItem) {
        repository.cart.subscribe { cart: Cart ->
            val previous = if (this::cartItem.isInitialized) cartItem.modifierIds else emptyList()
            cartItem = mapper.toCartItem(catalogItem, cart)
            previous.forEach(cartItem::addModifierId)
            cartItem.setExcludedItems(cart.excludedItems)
            modifierIds?.forEach { modifierId ->
                cartItem.addModifierId(modifierId)
            }

            // Local comment toggles are dropped here in favour of what the options report as
            // selected.
            selectedModifiers.clear()
            cartItem.options.forEach {
                if (it.isSelected) {
                    selectedModifiers.add(it.id)
                }
            }

            viewState.showProduct(mapper.toCatalogItem(cartItem))
            viewState.showCart(cart)
            viewState.showComments(cartItem.options.map { Comment(it.id, it.title, it.isSelected) })
        }.dispose()
    }

    /**
     * The id given here, not the field, is what the remove request carries.
     */
    fun removeFromCart(cartItemId: Int, modifiers: MutableList<ModifierSelection>) {
        cartItem.setModifierSelections(emptyList())
        viewState.setLoading(true)

        removeCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                cartItem.setPendingModifiers(emptyList())
                updateCartItem(cart)
                viewState.setLoading(false)
                // The event reads the cart item after updateCartItem has applied the new cart.
                trackRemoveFromCartEvent(cartItem.id, cartItem.price, cartItem.comment, cartItem.quantity)
            }

            override fun onError(e: Throwable) {
                cartItem.setPendingModifiers(emptyList())
                repository.cart.subscribe { cart: Cart -> updateCartItem(cart) }.dispose()
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, RemoveCartItemUseCase.Params(cartItemId, cartItem.price, modifiers.toList()))
    }

    private fun updateCartItem(cart: Cart) {
        // Cart and exclusions are applied before mapping, so the button shows the new state.
        cartItem.setCart(cart)
        cartItem.setExcludedItems(cart.excludedItems)
        viewState.showCartButton(mapper.toCatalogItem(cartItem))
        viewState.showCart(cart)
    }

    private fun validateModifiers(): Boolean {
        // Null when the item has no group ids.
        val parentId = cartItem.groupIds.firstOrNull()

        for (group in cartItem.groups) {
            // Groups restricted to other parents are not checked
            if (group.allowedIds != null && !group.allowedIds.contains(parentId)) {
                continue
            }

            // Required and single-choice groups need at least one pick. Checking stops at the
            // first failing group, so only that group shows an error.
            if (group.required || !group.multiSelect) {
                val anySelected = group.modifiers.any {
                    it.isSelected
                }

                if (!anySelected) {
                    viewState.showModifierError(group.groupId, true)
                    viewState.showModifierGroupError(R.string.error_modifier_cart_item, group.title)
                    return false
                }
            }

            if (!checkMinSelection(group)) {
                return false
            }
        }

        return true
    }

    private fun checkMinSelection(group: CartItem.ModifierGroup): Boolean {
        // Groups with a maximum of 0, hidden groups and optional groups always pass.
        if (group.maxSelection == 0 || !group.visible) {
            return true
        }

        if (!group.required) {
            return true
        }

        val selectedCount = group.modifiers.count {
            it.isSelected
        }

        if (selectedCount < group.minSelection) {
            viewState.showModifierError(group.groupId, true)
            // Shows how many more are needed. For example, a minimum of 3 with 1 selected shows 2.
            viewState.showMinSelection(group.groupId, group.minSelection - selectedCount)

            return false
        }

        return true
    }

    fun showModifierGroup(modifierGroup: CartItem.ModifierGroup) {
        val items = modifierGroup.modifiers.map {
            mapper.toModifierViewModel(it, cartItem.item)
        }

        viewState.showComboModifiers(items, modifierGroup.title)
    }

    fun toggleModifier(modifierId: Int) {
        // Each call flips membership, so tapping the same comment twice restores the list.
        if (selectedModifiers.contains(modifierId)) {
            selectedModifiers.remove(modifierId)
        } else {
            selectedModifiers.add(modifierId)
        }

        repository.cart.subscribe {
            // Reloads only when this item is in the cart.
            if (it.items.any { item -> item.id == cartItem.id }) {
                reloadCart()
            }
        }.dispose()
    }

    private fun reloadCart() {
        viewState.setLoading(true)

        kitchenCommentsUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                updateCartItem(cart)
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                // On failure the item is rebuilt from the cart, which also rebuilds
                // selectedModifiers from the options and replaces the toggled list.
                catalogItem?.apply { refreshCartItem(this) }
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, KitchenCommentsUseCase.Params(catalogItemId, selectedModifiers))
    }

    private fun showModifierItem(modifier: CartItem.Modifier) {
        // Shows nothing if the catalog item is not loaded or lacks this modifier.
        catalogItem?.modifiers?.firstOrNull { it.id == modifier.id }?.let { viewState.showModifier(it) }
    }

    private fun logCartUpdate(id: Int, price: Double, quantity: Double, comment: String) {
        // Sends both the item's own comment and the screen name given to init.
        analyticsUtility.trackCartUpdate(id, comment, quantity, price, "", fromScreenName)
    }

    private fun trackRemoveFromCartEvent(id: Int, price: Double, comment: String, quantity: Int) {
        analyticsUtility.trackRemoveFromCart("", price, id, comment)
    }

    /**
     * A change of a modifier on the card: itemId is the group and modifierId the modifier; for the
     * replacement group modifierId is the group and itemId the chosen option's position.
     */
    data class ModifierAction(val itemId: Int, val modifierId: Int, val type: Type) {
        enum class Type { ADD, REMOVE }
    }

    /** The card's arguments: the product, its chosen modifiers, whether it can be changed. */
    fun setInfo(info: CartItemInfo?, fromScreenName: String?) {
        info ?: return
        init(info.dishId, info.modifiers.map { it.id }.toIntArray(), null, false, fromScreenName, info.isAvailable)
    }

    /** Whether the card may change the cart: the card allows it and the product is on sale. */
    fun isAvailable(): Boolean = isEnabled && catalogItem?.isAvailable != false

    fun updateModifier(action: ModifierAction) {
        // Only the replacement group reverses the meaning of the fields. For example, with
        // replacement id 7, action (2, 7, ADD) targets group 7 and its option at index 2. If that
        // index is missing, modifier 7 is used.
        val replacement = catalogItem?.replacementModifier?.takeIf { it.id == action.modifierId }
        val groupId = replacement?.id ?: action.itemId
        val modifierId = replacement?.options?.getOrNull(action.itemId)?.id ?: action.modifierId
        // An unknown group or modifier ends the call silently.
        val group = cartItem.groups.firstOrNull { it.groupId == groupId } ?: return
        val selected = group.modifiers.firstOrNull { it.id == modifierId }?.isSelected ?: return
        // Nothing happens when the modifier is already in the requested state, such as selected
        // for ADD or unselected for REMOVE.
        if (selected == (action.type == ModifierAction.Type.ADD)) return
        selectModifier(modifierId, groupId)
        // The error is cleared even when selectModifier returned early because the card is
        // disabled.
        viewState.showModifierError(groupId, false)
    }

    /** A combo group's items, to choose one. */
    fun onModifierClick(group: CatalogItem.ModifierGroup) {
        cartItem.groups.firstOrNull { it.groupId == group.id }?.let(::showModifierGroup)
    }

    /** Products with a card of their own kind; the backend marks none. */
    fun isDragonItem(): Boolean = false

    fun isServiceItem(): Boolean = false

    /** The ingredients left out of the product. */
    fun getAdded(): List<Int> = selectedModifiers.toList()

    fun onCommentClick(comment: Comment) = toggleModifier(comment.id)

    fun onStubButtonClick() = reload()

    fun getTagsData(): List<CatalogItem.Tag> = catalogItem?.tags.orEmpty()

    /**
     * A null price makes addToCart use the cart item's own price.
     */
    fun increaseCount() = addToCart(catalogItemId, cartItem.modifierIds.toMutableList())

    /**
     * The product id is what is sent as the cart line id for removal.
     */
    fun decreaseCount() = removeFromCart(catalogItemId, cartItem.modifierIds.toMutableList())
}
