/*
 * Drives a product search screen. On first attach it loads the cart, the search history and
 * recommended products. Each typed query then runs a search whose results are shown with the
 * current cart contents attached. Add and remove requests update the cart and the touched item,
 * redraw that item and log an analytics event. The fields cart, searchHistory and products are
 * shared state: searches fill products, cart calls and loadCart replace cart, and the tracking
 * methods look items up in products.
 */
package ru.obterel.android.presenter

import ch.CatalogMapper
import fg.AddCartItemUseCase
import fg.CartSubject
import fg.GetLastObtainedCartUseCase
import fg.RemoveCartItemUseCase
import gg.GetCategoryByIdUseCase
import gg.GetRecommendedProductsUseCase
import gg.SearchUseCase
import hh.Analytics2
import kh.SearchView
import moxy.InjectViewState
import ng.GetSearchHistoryUseCase
import ng.RemoveUserSearchHistoryUseCase
import model.Cart
import model.Category
import model.CatalogItem
import response.RecommendedProductsResponse.Group as ProductsGroup
import response.SearchHistoryResponse
import callback.Callback
import ru.obterel.android.view.dialog.SearchDishDialog
import zg.CatalogItemModel

@InjectViewState
class SearchPresenter(
        private val addCartItemUseCase: AddCartItemUseCase,
        private val search: SearchUseCase,
        private val cartSubject: CartSubject,
        private val getLastObtainedCartUseCase: GetLastObtainedCartUseCase,
        private val mapper: CatalogMapper,
        private val removeCartItemUseCase: RemoveCartItemUseCase,
        private val getSearchHistoryUseCase: GetSearchHistoryUseCase,
        private val removeUserSearchHistoryUseCase: RemoveUserSearchHistoryUseCase,
        private val getCategoryByIdUseCase: GetCategoryByIdUseCase,
        private val getRecommendedProductsUseCase: GetRecommendedProductsUseCase,
        private val catalogItemModelMapper: CatalogMapper,
        private val analyticsUtility: Analytics2
): BasePresenter<SearchView>() {

    /**
     * Last cart known here, null until loadCart or a cart change succeeds. Searches copy its items
     * onto each result, or an empty list while it is null.
     */
    private var cart: Cart? = null
    /**
     * Full history from the last load, kept so deletes can be applied locally; only the first
     * three entries are ever passed to the view.
     */
    private val searchHistory = mutableListOf<String>()
    /**
     * Raw results of the latest successful search. The tracking methods use them to find a
     * product's category id, and recommended products are never added here.
     */
    private var products: List<CatalogItem> = emptyList()

    /**
     * Caps the shown history at three entries. Five entries give the first three, while a list of
     * three or fewer is returned as it is.
     */
    private fun limitSearchHistory(list: List<String>): List<String> {
        return if (list.size - 1 >= 3) {
            list.subList(0, 3)
        } else {
            list
        }
    }

    private fun loadCart() {
        // The search layout is shown only once a cart has been obtained; on failure the error is
        // shown and showSearchLayout is not called.
        getLastObtainedCartUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(result: Cart) {
                cart = result
                viewState.showSearchLayout()
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, null)
    }

    /**
     * Flattens every product of every recommended group into one list of item models, keeping
     * group order. It shows them with false as the second flag, where search results pass true.
     * Failures make no call to the view.
     */
    private fun loadRecommendedProducts() {
        getRecommendedProductsUseCase.execute(object : Callback<List<ProductsGroup>>() {
            override fun onSuccess(list: List<ProductsGroup>) {
                val items = list.flatMap {
                    it.products.map {
                        catalogItemModelMapper.map(it, null)
                    }
                }
                viewState.showItems(items, false)
            }

            override fun onError(e: Throwable) {}
        }, null)
    }

    private fun loadSearchHistory() {
        getSearchHistoryUseCase.execute(object : Callback<SearchHistoryResponse>() {
            override fun onSuccess(result: SearchHistoryResponse) {
                // Clearing before adding makes repeated loads, such as after an emptied query,
                // replace the history instead of appending to it.
                searchHistory.clear()
                searchHistory.addAll(result.history)
                viewState.showHistory(limitSearchHistory(searchHistory))
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, null)
    }

    /**
     * Logs an add-to-cart event only for ids found in the last search results, otherwise it
     * returns without a lookup. The category name comes from a second request by the product's
     * categoryId, and a failed lookup drops the event.
     */
    private fun trackAddToCartEvent(id: Int, price: Double, discount: Double, name: String) {
        val product = products.firstOrNull { product -> product.id == id } ?: return

        getCategoryByIdUseCase.execute(object : Callback<Category>() {
            override fun onSuccess(category: Category) {
                analyticsUtility.trackAddToCart(
                        id,
                        name,
                        discount,
                        price,
                        category.name,
                        SearchDishDialog::class.java.canonicalName.orEmpty()
                )
            }

            override fun onError(e: Throwable) {}
        }, GetCategoryByIdUseCase.Params(product.categoryId))
    }

    /**
     * Does the same lookup as trackAddToCartEvent, but the event carries the category name,
     * discount, id and name.
     */
    private fun trackRemoveFromCartEvent(id: Int, discount: Double, name: String, quantity: Int) {
        val product = products.firstOrNull { product -> product.id == id } ?: return

        getCategoryByIdUseCase.execute(object : Callback<Category>() {
            override fun onSuccess(category: Category) {
                analyticsUtility.trackRemoveFromCart(
                        category.name,
                        discount,
                        id,
                        name
                )
            }

            override fun onError(e: Throwable) {}
        }, GetCategoryByIdUseCase.Params(product.categoryId))
    }

    /**
     * Sends one add request for the item. Price falls back to item.getPrice() when not given, and
     * isFreeItem is passed through unchanged. The item is redrawn once before the request and
     * again after it finishes, with its processing list cleared on either outcome.
     */
    fun addToCart(
            item: CatalogItemModel,
            price: Double? = null,
            isFreeItem: Boolean? = null
    ) {
        val preparedPrice = price ?: item.getPrice()
        item.pendingCartItems = emptyList()
        viewState.refreshDishItem(item.id)
        addCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                // Stores the returned cart so later search results show the new contents, then
                // gives this item the cart's full item list.
                this@SearchPresenter.cart = cart
                item.processingCartItems = emptyList()
                item.cartItems = cart.items
                // The event uses preparedPrice, so a price supplied by the caller is what gets
                // logged.
                trackAddToCartEvent(item.id, preparedPrice, item.getDiscountPrice(), item.name)
                viewState.refreshDishItem(item.id)
            }

            override fun onError(e: Throwable) {
                item.processingCartItems = emptyList()
                viewState.refreshDishItem(item.id)
                viewState.showError(e)
            }
        }, AddCartItemUseCase.Params(item.id, preparedPrice, null, emptyList(), isFreeItem))
    }

    /**
     * Resets the shared state. Until the next successful search, add and remove events are not
     * logged, and until a cart call succeeds, results get empty cart items.
     */
    fun clearSearchState() {
        products = emptyList()
        cart = null
        searchHistory.clear()
    }

    /**
     * Starts three loads one after another; none waits for another's result, so the view may get
     * the layout, the history and the recommendations in any order.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadCart()
        loadSearchHistory()
        loadRecommendedProducts()
    }

    /**
     * Mirrors addToCart for removal, using the item's own price. Here the tracking call runs after
     * the redraw.
     */
    fun removeFromCart(item: CatalogItemModel) {
        item.pendingCartItems = emptyList()
        viewState.refreshDishItem(item.id)
        removeCartItemUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                this@SearchPresenter.cart = cart
                item.processingCartItems = emptyList()
                item.cartItems = cart.items
                viewState.refreshDishItem(item.id)
                trackRemoveFromCartEvent(item.id, item.getDiscountPrice(), item.name, item.quantity.toInt())
            }

            override fun onError(e: Throwable) {
                item.processingCartItems = emptyList()
                viewState.refreshDishItem(item.id)
                viewState.showError(e)
            }
        }, RemoveCartItemUseCase.Params(item.id, item.getPrice(), emptyList()))
    }

    /**
     * The local list changes only when the use case reports true; a false result leaves history
     * and view as they were. remove drops the first equal entry, and re-limiting lets a fourth
     * entry move into view.
     */
    fun removeSearchHistoryItem(itemToDelete: String) {
        removeUserSearchHistoryUseCase.execute(object : Callback<Boolean>() {
            override fun onSuccess(isRemoved: Boolean) {
                if (isRemoved) {
                    searchHistory.remove(itemToDelete)
                    viewState.showHistory(limitSearchHistory(searchHistory))
                }
            }

            override fun onError(e: Throwable) {
                viewState.showError(e)
            }
        }, itemToDelete)
    }

    fun searchProducts(query: String) {
        // Cancels the previous search request before anything else, including when the query is
        // empty.
        search.cancel()
        // An empty query ends loading and reloads history and recommendations instead of
        // searching.
        if (query.isEmpty()) {
            viewState.setLoading(false)

            loadSearchHistory()
            loadRecommendedProducts()
            return
        }
        viewState.setLoading(true)
        search.execute(object : Callback<List<CatalogItem>>() {
            override fun onSuccess(products: List<CatalogItem>) {
                this@SearchPresenter.products = products
                val items = mapper.map(this@SearchPresenter.products, null)
                // Each result gets the cart's current items, or an empty list when no cart has
                // been obtained yet.
                items.forEach { it.cartItems = cart?.items.orEmpty() }
                viewState.showItems(items, true)
                viewState.setLoading(false)
            }

            override fun onError(e: Throwable) {
                viewState.setLoading(false)
                viewState.showError(e)
            }
        }, query, 1000)
    }

    /**
     * Only forwards the id to the view's cart dialog; nothing is loaded here.
     */
    fun onDishSelected(dishId: Int) {
        viewState.showCartItemDialog(dishId)
    }


}
