/*
 * Shows a searchable dish catalog inside a dialog and relays each user action to a Moxy-managed
 * SearchPresenter, which calls back into the SearchView methods here to redraw. Text typed into
 * searchInput goes through a TextWatcher to presenter.searchProducts. The presenter answers
 * through showItems, showHistory and setLoading, which hide and show the shared group of views
 * (searchRv, historyRv, their titles and the empty state). Injection must finish before the base
 * onCreate, the lists are wired in onViewCreated, and the search state is cleared on every pause.
 */
package ru.obterel.android.view.dialog

import di.AppComponent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import kh.SearchView
import app.catalog.CatalogAdapter
import catalog.CatalogEvent
import adapters.SearchHistoryAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.databinding.FragmentSearchDishBinding
import ru.obterel.android.presenter.SearchPresenter
import base.BaseDialogFragment
import base.ViewBindingUtils
import zg.CatalogItemModel
import extensions.hide
import extensions.show
import javax.inject.Inject
import javax.inject.Provider

class SearchDishDialog : BaseDialogFragment(), SearchView {

    /**
     * Filled by AppComponent in injectDependencies and read only by providePresenter.
     */
    @Inject
    lateinit var presenterProvider: Provider<SearchPresenter>

    @InjectPresenter
    lateinit var presenter: SearchPresenter

    lateinit var appCache: AppCache

    private val binding by ViewBindingUtils.viewBinding(
        this,
        FragmentSearchDishBinding::bind
    )

    /**
     * Built lazily, so the adapter's click callback always reaches the presenter that Moxy has
     * already attached. ADD and REMOVE change the cart, and any other event type opens the dish by
     * its id. The second argument is the full device screen width in pixels, taken from the system
     * resources rather than the dialog's own window.
     */
    private val searchAdapter by lazy {
        CatalogAdapter(
            { event ->
                when (event.type) {
                    CatalogEvent.Type.ADD -> presenter.addToCart(event.item)
                    CatalogEvent.Type.REMOVE -> presenter.removeFromCart(event.item)
                    else -> presenter.onDishSelected(event.item.id)
                }
            },
            Resources.getSystem().displayMetrics.widthPixels
        )
    }

    /**
     * Tapping a history entry writes it into searchInput, which fires the text watcher and so
     * starts a new search for that query.
     */
    private val historyAdapter by lazy {
        SearchHistoryAdapter(
            { query -> presenter.removeSearchHistoryItem(query) },
            { query -> binding.searchInput.setText(query) }
        )
    }

    override val layoutId: Int = R.layout.fragment_search_dish

    @ProvidePresenter
    fun providePresenter(): SearchPresenter = presenterProvider.get()

    /**
     * mutate gives each compound drawable its own state, so the tint does not spread to other
     * views sharing the same drawable resource. SRC_IN keeps the icon's shape and replaces its
     * colour.
     */
    private fun applyDrawableTint(editText: TextInputEditText, color: Int) {
        for (drawable in editText.compoundDrawablesRelative) {
            drawable?.mutate()
            drawable?.colorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Runs before super.onCreate, so presenterProvider is set before the base class can ask
     * providePresenter for the presenter.
     */
    private fun injectDependencies() {
        getComponent(AppComponent::class.java).inject(this)
    }

    private fun renderRecommendations(availableItems: List<CatalogItemModel>) {
        // An empty list only hides the recommended title and leaves the other views as the
        // previous call left them.
        if (availableItems.isEmpty()) {
            searchAdapter.submitList(emptyList())
            binding.recommendedTitle.hide()
        } else {
            searchAdapter.submitList(availableItems)
            binding.searchRv.show()
            binding.recommendedTitle.show()
            binding.empty.hide()
            binding.historyRv.show()
            binding.searchHistoryTitle.show()
        }
    }

    /**
     * An empty result shows the empty state in place of both lists. Any non-empty result hides the
     * history, so only the matches are visible.
     */
    private fun renderSearchResults(items: List<CatalogItemModel>) {
        if (items.isEmpty()) {
            searchAdapter.submitList(emptyList())
            binding.searchRv.hide()
            binding.historyRv.hide()
            binding.searchHistoryTitle.hide()
            binding.empty.show()
        } else {
            searchAdapter.submitList(items)
            binding.searchRv.show()
            binding.empty.hide()
            binding.historyRv.hide()
            binding.searchHistoryTitle.hide()
        }
    }

    /**
     * Both lists use vertical, non-reversed linear layouts. Clearing the text with removeText also
     * goes through the watcher below.
     */
    private fun setupListeners(): TextWatcher {
        with(binding) {
            searchRv.setAdapter(searchAdapter)
            searchRv.setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false))
            historyRv.setAdapter(historyAdapter)
            historyRv.setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false))
            removeText.setOnClickListener { searchInput.setText("") }

            val queryInputTextWatcher = object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // A non-empty query darkens the icons (mono_900) and shows the clear button.
                    // An empty query hides the results and fades the icons (mono_400). Both
                    // branches still pass the text to the presenter.
                    if (!s.isNullOrEmpty()) {
                        applyDrawableTint(
                            binding.searchInput,
                            ContextCompat.getColor(requireContext(), R.color.mono_900),
                        )
                        removeText.show()
                        searchRv.show()
                        presenter.searchProducts(s.toString())
                    } else {
                        removeText.hide()
                        searchRv.hide()
                        applyDrawableTint(
                            binding.searchInput,
                            ContextCompat.getColor(requireContext(), R.color.mono_400)
                        )
                        presenter.searchProducts(s.toString())
                    }
                }

                override fun afterTextChanged(s: Editable?) = Unit
            }
            searchInput.addTextChangedListener(queryInputTextWatcher)
            return queryInputTextWatcher
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        super.onCreate(savedInstanceState)
    }

    /**
     * Clearing the search state on each pause lets the presenter drop the current query whenever
     * the dialog leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        presenter.clearSearchState()
    }

    override fun onResume() {
        super.onResume()
        binding.searchInput.requestFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    /**
     * The cart dialog is shown with childFragmentManager, so it is nested under this dialog. The
     * class name falls back to an empty string when Java reports no canonical name.
     */
    override fun showCartItemDialog(dishId: Int) {
        val dialog = CartItemDialog()
        dialog.arguments = CartItemDialog.newArguments(
            dishId,
            null,
            null,
            false,
            SearchDishDialog::class.java.canonicalName ?: "",
            true
        )
        dialog.show(childFragmentManager, "")
    }

    override fun showHistory(history: List<String>) {
        binding.empty.hide()
        // Showing the history hides the recommended title, while an empty history hides only the
        // history list and its title.
        if (history.isNotEmpty()) {
            historyAdapter.submitList(history.toList())
            binding.historyRv.show()
            binding.searchHistoryTitle.show()
            binding.recommendedTitle.hide()
        } else {
            binding.historyRv.hide()
            binding.searchHistoryTitle.hide()
        }
    }

    override fun showSearchLayout() {
        binding.searchLayout.show()
    }

    override fun showItems(items: List<CatalogItemModel>, isSearch: Boolean) {
        if (isSearch) {
            renderSearchResults(items)
        } else {
            renderRecommendations(items)
        }
    }

    /**
     * The payload is handed to the adapter's partial bind, so the row can update just its count.
     * The position comes from the adapter's current list.
     */
    override fun refreshDishItem(itemId: Int) {
        val position: Int =
            searchAdapter.currentList.indexOfFirst { item -> item.id == itemId }
        searchAdapter.notifyItemChanged(position, "ITEM_COUNT")
    }

    override fun setLoading(isLoading: Boolean) {
        with(binding) {
            // Loading hides every content view. When loading ends, only the shimmer is hidden, and
            // the next showItems or showHistory call decides what reappears.
            if (isLoading) {
                shimmer.searchDishShimmer.show()
                shimmer.searchDishShimmer.startShimmer()
                searchRv.hide()
                empty.hide()
                historyRv.hide()
                searchHistoryTitle.hide()
                recommendedTitle.hide()
            } else {
                shimmer.searchDishShimmer.hide()
                shimmer.searchDishShimmer.stopShimmer()
            }
        }
    }

    companion object {
        fun newInstance(): SearchDishDialog {
            return SearchDishDialog()
        }
    }
}
