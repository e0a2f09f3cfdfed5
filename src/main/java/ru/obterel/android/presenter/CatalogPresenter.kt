/*
 * Loads a catalog of item groups, overlays the current cart on its items and pushes the result to
 * a CatalogView. Data flows from GetCatalogUseCase into buildItemGroups, is then marked with cart
 * contents by refreshCart, and is rendered by showItems. After a successful non-empty load, later
 * catalog, sort and cart emissions from the three subjects re-render or patch single rows. Add and
 * remove actions mark an item pending, call the use case, then either report analytics or reload
 * the cart and show the error.
 */
package ru.obterel.android.presenter

import ch.CatalogMapper
import fg.AddCartItemUseCase
import fg.CartSubject
import fg.GetLastObtainedCartUseCase
import fg.RemoveCartItemUseCase
import gg.CatalogSortSubject
import gg.CatalogSubject
import gg.GetCatalogUseCase
import hh.Analytics2
import ih.ItemSorter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kh.CatalogView
import moxy.InjectViewState
import model.Cart
import model.CatalogGroup
import model.CatalogSort
import model.ExcludedItem
import callback.Callback
import ru.obterel.android.view.fragment.HomeFragment
import zg.CatalogItem
import zg.CategoryKey

/**
 * Every subject subscription hands its Disposable to addDisposable, from BasePresenter.
 */
@InjectViewState
class CatalogPresenter(
    private val analyticsUtility: Analytics2,
    private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
    private val getCatalogUseCase: GetCatalogUseCase,
    private val mapper: CatalogMapper,
    private val addCartItemUseCase: AddCartItemUseCase,
    private val removeCartItemUseCase: RemoveCartItemUseCase,
    private val catalogSortSubject: CatalogSortSubject,
    private val catalogSubject: CatalogSubject,
    private val cartSubject: CartSubject
) : BasePresenter<CatalogView>() {

    /**
     * Set only through setScrollTarget. Together with scrollCategoryId, it is passed to
     * scrollToCategory after an initial load.
     */
    var scrollItemId: Int? = null
        private set
    private var scrollCategoryId: Int? = null

    /**
     * Null until buildItemGroups runs, and again after reset. It is a LinkedHashMap, so groups
     * keep the order they arrived in.
     */
    var itemsByCategory: Map<CategoryKey, List<CatalogItem>>? = null
        private set

    /**
     * Last known cart contents. They are the baseline that reconcileCart diffs each cartSubject
     * emission against.
     */
    private var cartItems: List<ExcludedItem> = emptyList()

    /**
     * Set only by the sort subject. It must be set before showItems runs with groupItems true, or
     * the lateinit read throws.
     */
    private lateinit var currentSort: CatalogSort

    private var sortOptions: List<CatalogSort> = emptyList()

    /**
     * Rebuilt from the grouping keys on each showItems call that finds a non-empty grouping. Both
     * tracking methods read it to turn a category id into a title.
     */
    lateinit var categories: List<CategoryKey>
        private set

    /**
     * Guards subscribeToCatalog so the catalog subject gets only one observer.
     */
    private var catalogObserved = false

    /**
     * An unknown categoryId gives an empty category name. The screen name is HomeFragment's
     * canonical name, or empty if that is null.
     */
    private fun trackAddToCartEvent(id: Int, price: Double, unitPrice: Double, name: String, categoryId: Int) {
        val category = categories.firstOrNull { it.id == categoryId }
        val categoryName = category?.title.orEmpty()
        analyticsUtility.addToCart(id, name, unitPrice, price, categoryName, HomeFragment::class.java.canonicalName.orEmpty())
    }

    /**
     * The argument order passed to removeFromCart differs from addToCart's.
     */
    private fun trackRemoveFromCartEvent(id: Int, price: Double, name: String, categoryId: Int) {
        val category = categories.firstOrNull { it.id == categoryId }
        val categoryName = category?.title.orEmpty()
        analyticsUtility.removeFromCart(categoryName, price, id, name)
    }

    /** Each successful load calls this; only the first subscribes, so a later load is heard once. */
    private fun subscribeToCatalog() {
        if (catalogObserved) return
        catalogObserved = true
        catalogSubject.subscribe(object : Observer<List<CatalogGroup>> {
            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(groups: List<CatalogGroup>) {
                buildItemGroups(groups)
                refreshCart {
                    showItems(true, true)
                }
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Passes the same full cart list to every item in every group. It does nothing when no catalog
     * has been built.
     */
    private fun applyCartItemsToItems(cartItems: List<ExcludedItem>) {
        val grouping = itemsByCategory ?: return
        val catalog = grouping.values.flatten()
        catalog.forEach {
            it.setCartItems(cartItems)
        }
    }

    /**
     * Matches by productId only. The break leaves just the inner loop, so a product listed in
     * several groups is updated in each. With clear true, the item's cart list is emptied and the
     * view is sent null. Otherwise the item gets this single entry, and the view gets the entry.
     */
    private fun updateItemCart(cartItem: ExcludedItem, clear: Boolean) {
        val grouping = itemsByCategory ?: return
        grouping.values.forEach { group ->
            for (item in group) {
                if (item.id == cartItem.productId) {
                    if (clear) {
                        item.setCartItems(emptyList())
                        viewState.updateExcludedItem(item.id, item.categoryId, null)
                    } else {
                        item.setCartItems(listOf(cartItem))
                        viewState.updateExcludedItem(item.id, item.categoryId, cartItem)
                    }
                    break
                }
            }
        }
    }

    /**
     * The action runs once the cart has loaded and its items are applied to the catalog. If
     * loading fails, the items stay as they were and the action still runs.
     */
    private fun refreshCart(action: () -> Unit) {
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                cartItems = cart.items
                applyCartItemsToItems(cartItems)
                action()
            }

            override fun onError(e: Throwable) {
                action()
            }
        }, null)
    }

    /**
     * Entries match on productId plus equal options. For example, old [A×1] and new [A×2, B×1]
     * update A because its count changed, and add B. Old [A] and new [] clear A.
     */
    private fun reconcileCart(
        oldItems: List<ExcludedItem>,
        newItems: List<ExcludedItem>
    ) {
        newItems.forEach { item ->
            val match = oldItems.find {
                it.productId == item.productId &&
                        it.hasSameOptions(item.options)
            }
            if (match == null || match.count != item.count) {
                updateItemCart(item, false)
            }
        }
        oldItems.forEach { item ->
            val match = newItems.find {
                it.productId == item.productId &&
                        item.hasSameOptions(it.options)
            }
            if (match == null) {
                updateItemCart(item, true)
            }
        }
    }

    /**
     * The field is pointed at the new map before it is filled. Fresh items carry no cart state,
     * which is why both callers follow this with refreshCart.
     */
    private fun buildItemGroups(groups: List<CatalogGroup>) {
        val itemsByCategory = LinkedHashMap<CategoryKey, List<CatalogItem>>()
        this.itemsByCategory = itemsByCategory
        groups.forEach {
            itemsByCategory[
                    CategoryKey(
                        it.id,
                        it.title,
                        it.url,
                        null,
                        it.position
                    )] = mapper.map(it.items, null)
        }
    }

    /**
     * A null or empty grouping shows the empty state unless showEmpty is false. In grouped mode,
     * each group is sorted by currentSort and sent to updateCatalog, and animate is ignored.
     * Otherwise the unsorted pairs go to showCatalog.
     */
    internal fun showItems(animate: Boolean, groupItems: Boolean, showEmpty: Boolean = true) {
        val grouping = itemsByCategory
        if (grouping.isNullOrEmpty()) {
            if (showEmpty) {
                viewState.showEmptyState()
            }
            return
        }
        categories = ArrayList(grouping.keys)
        if (groupItems) {
            val groups = ArrayList<Pair<CategoryKey, List<CatalogItem>>>(grouping.size)
            for ((category, items) in grouping) {
                groups.add(
                    category to ItemSorter.sort(currentSort, items)
                )
            }
            viewState.updateCatalog(groups)
        } else {
            val items = grouping.toList()
            viewState.showCatalog(items, animate)
        }
    }

    /**
     * Int.MIN_VALUE means "leave this id unchanged", while null clears it. For example,
     * (MIN_VALUE, 500) keeps the current category and sets the item to 500.
     */
    fun setScrollTarget(categoryId: Int?, itemId: Int?) {
        if (categoryId != Int.MIN_VALUE) {
            scrollCategoryId = categoryId
        }
        if (itemId != Int.MIN_VALUE) {
            scrollItemId = itemId
        }
    }

    /**
     * Returns only the category half of the scroll target. The item half is read from
     * scrollItemId.
     */
    fun getCategoryToShow(): Int? = scrollCategoryId

    /**
     * The price is unitPrice when given, else item.price. The row is marked pending and redrawn
     * before the request. On failure, the cart is reloaded so the row shows the server's state
     * before the error appears.
     */
    fun addToCart(item: CatalogItem, unitPrice: Double? = null, scanned: Boolean? = null) {
        val price = (unitPrice ?: item.price)
        item.setPendingCartItems(emptyList())
        viewState.updateExcludedItem(item.id, item.categoryId, null)
        addCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                item.finishPending(emptyList())
                trackAddToCartEvent(item.id, price, item.unitPrice, item.name, item.categoryId)
            }

            override fun onError(e: Throwable) {
                item.finishPending(emptyList())
                refreshCart {
                    viewState.updateExcludedItem(item.id, item.categoryId, null)
                    viewState.showError(e)
                }
            }
        }, AddCartItemUseCase.Params(item.id, price, null, emptyList(), scanned = scanned))
    }

    /**
     * Sort and cart observers are registered before the first load. Their emissions can arrive
     * while itemsByCategory is still null.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        catalogSortSubject.subscribe(object : Observer<CatalogSort> {
            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(sort: CatalogSort) {
                currentSort = sort
                // showEmpty is false, so a sort emission alone never shows the empty state.
                showItems(true, true, false)
            }

            override fun onComplete() {
            }
        })
        cartSubject.subscribe(object : Observer<Cart> {
            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(cart: Cart) {
                // The diff must run against the old list before cartItems is replaced.
                reconcileCart(cartItems, cart.items)
                cartItems = cart.items
            }

            override fun onComplete() {
            }

        })
        loadCatalog(true)
    }

    override fun detachView(view: CatalogView) {
        super.detachView(view)
    }

    /**
     * Errors hide the loader, set the error flag and show the throwable. An empty result shows the
     * empty state and returns before subscribeToCatalog, so an empty catalog never starts
     * observing. With groupItems left false, items go unsorted to showCatalog without animation.
     */
    fun loadCatalog(initial: Boolean, groupItems: Boolean = false) {
        viewState.showLoading(initial)
        getCatalogUseCase.execute(object : Callback<List<CatalogGroup>>() {

            override fun onError(e: Throwable) {
                viewState.showLoading(false)
                viewState.showError(true)
                viewState.showError(e)
            }

            override fun onSuccess(groups: List<CatalogGroup>) {
                viewState.showError(false)
                if (groups.isEmpty()) {
                    viewState.showLoading(false)
                    viewState.showEmptyState()
                    return
                }
                buildItemGroups(groups)
                refreshCart {
                    showItems(false, groupItems)
                    val grouping = itemsByCategory
                    // The scroll target is offered only on an initial load with a non-empty catalog
                    // and at least one id set.
                    if (grouping != null && grouping.isNotEmpty() && (initial) && (scrollCategoryId != null || scrollItemId != null)) {
                        viewState.scrollToCategory(scrollCategoryId, scrollItemId)
                    }
                }
                // Runs right after refreshCart is started, without waiting for the cart callback.
                // The loader is hidden the same way.
                subscribeToCatalog()
                viewState.showLoading(false)
            }
        }, null)
    }

    /**
     * Clears the catalog state and reloads it in grouped, sorted form. Until showItems runs again,
     * the trackers find no category titles.
     */
    fun reset() {
        itemsByCategory = null
        sortOptions = emptyList()
        categories = emptyList()
        loadCatalog(true, true)
    }

    /**
     * Follows the same pending and failure path as addToCart. On success, it also redraws the row
     * with no cart entry. The request sends item.price, while analytics receives item.unitPrice.
     */
    fun removeFromCart(item: CatalogItem) {
        item.setPendingCartItems(emptyList())
        viewState.updateExcludedItem(item.id, item.categoryId, null)
        removeCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                item.finishPending(emptyList())
                trackRemoveFromCartEvent(item.id, item.unitPrice, item.name, item.categoryId)
                viewState.updateExcludedItem(item.id, item.categoryId, null)
            }

            override fun onError(e: Throwable) {
                item.finishPending(emptyList())
                refreshCart {
                    viewState.updateExcludedItem(item.id, item.categoryId, null)
                    viewState.showError(e)
                }
            }
        }, RemoveCartItemUseCase.Params(item.id, item.price, emptyList()))
    }

}
