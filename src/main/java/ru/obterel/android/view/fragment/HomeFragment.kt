/*
 * Builds the home screen: a vertical catalog of category rows with a horizontal tab bar kept in
 * step, a banner strip, a cart summary bar, the delivery address, an update notice and an
 * order-rating bottom sheet. Two Moxy presenters push data in through the HomeView and CatalogView
 * methods, and user actions go back to them as addToCart, removeFromCart, highlightBanner, refresh
 * and reset. Tab position and catalog row position are the same index, and the tabScrollEnabled
 * flag decides whether list scrolling may move the tab selection. Dependencies are injected in
 * onCreate before super.onCreate, and bottomSheetBehavior must be set by setupBottomSheet before
 * any rating method reads it.
 */
package ru.obterel.android.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.BidiFormatter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.viewBinding
import catalog.CatalogAdapter
import catalog.CatalogEvent
import catalog.TabsAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dev.chrisbanes.insetter.applyInsetter
import di.AppComponent
import zg.CatalogItem
import zg.CategoryKey
import zg.NotificationState
import ext.dpToPx
import ext.gone
import ext.scrollToItem
import ext.visible
import javax.inject.Inject
import javax.inject.Provider
import model.Cart
import model.Compensation
import model.ExcludedItem
import model.Page
import model.Promocode
import model.ScoreOrderInfo
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.CatalogView
import kh.HomeView
import nav.withMainFragment
import ru.obterel.android.AppScreens
import pages.CategoryAdapter
import resources.ResourcesHelper
import navigation.Router
import ru.goulash.sytyikorol.R
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.databinding.FragmentHomeBinding
import ru.obterel.android.presenter.CatalogPresenter
import ru.obterel.android.presenter.catalog.HomePresenter
import ru.obterel.android.view.component.CenterLinearLayoutManager
import ru.obterel.android.view.dialog.CartItemDialog
import ru.obterel.android.view.dialog.SearchDishDialog
import ru.obterel.android.view.dialog.SortCatalogDialog
import span.CustomTypefaceSpan
import utils.ImageLoader
import utils.PriceFormatter
import util.RatingFormatter
import util.ResourceProvider
import util.StoreLauncher

class HomeFragment : BaseFragment(), HomeView, CatalogView {

    companion object {
        /**
         * Argument keys shared by newInstance and provideCatalogPresenter; a missing key reads
         * back as Integer.MIN_VALUE there.
         */
        private const val ARGS_PRODUCT_ID = "ru.goulash.sytyikorolCATALOG.PRODUCT_ID"
        private const val ARGS_CATEGORY_ID = "ru.goulash.sytyikorolCATALOG.CATEGORY_ID"

        /**
         * Null IDs are left out of the bundle rather than stored, so newInstance(5, null) writes
         * only the category key and the item ID later reads as Integer.MIN_VALUE.
         */
        fun newInstance(categoryId: Int?, itemId: Int?): HomeFragment {
            val args = Bundle().apply {
                if (itemId != null) putInt(ARGS_PRODUCT_ID, itemId)
                if (categoryId != null) putInt(ARGS_CATEGORY_ID, categoryId)
            }
            return HomeFragment().apply { arguments = args }
        }
    }

    @Inject
    lateinit var appCache: AppCache

    @Inject
    lateinit var resourceProvider: ResourceProvider

    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var sectionRouter: Router

    @Inject
    lateinit var homePresenterProvider: Provider<HomePresenter>

    @Inject
    lateinit var catalogPresenterProvider: Provider<CatalogPresenter>

    @InjectPresenter
    lateinit var homePresenter: HomePresenter

    @InjectPresenter
    lateinit var catalogPresenter: CatalogPresenter

    /**
     * Assigned only in setupBottomSheet; hideRatingOrder and the scroll listener from
     * showRatingOrder throw if they run before it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    private val binding: FragmentHomeBinding by viewBinding(FragmentHomeBinding::bind)

    /**
     * While true, the catalog scroll listener moves the tab selection to the first visible row.
     * Programmatic jumps set it false so the rows passed on the way do not reselect tabs, and a
     * touch on the list sets it back to true. It also gates collapsing the header in
     * animateMotionOnScroll.
     */
    private var tabScrollEnabled = true

    /**
     * Tab taps arrive as a category ID and go through selectCategory.
     */
    private val tabAdapter by lazy { TabsAdapter(::selectCategory) }

    /**
     * Lazy so appCache is read only after injection in onCreate has filled it.
     */
    private val catalogAdapter: CatalogAdapter by lazy {
        CatalogAdapter(appCache.displayMetrics, ::handleCatalogEvent)
    }

    private val categoryAdapter: CategoryAdapter by lazy {
        CategoryAdapter(emptyList())
    }

    /**
     * One scroller shared by every selectCategory call; its target is set again before each start.
     */
    private val smoothScroller: LinearSmoothScroller by lazy {
        TopSmoothScroller(binding.catalogMainRecycler.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the provider fields are already set if
        // presenters are built during super.onCreate.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab bar gets the centering layout manager; catalog and banner lists get plain
        // LinearLayoutManagers in setupViews.
        binding.tabBar.layoutManager =
            CenterLinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
            )
        binding.tabBar.adapter = tabAdapter
        resetTabBarAnimation()
        binding.ratingContainerButton.setOnClickListener(::onRateOrderClick)
        binding.toCartButton.setOnClickListener(::onToCartClick)
    }

    override fun applyInsets() {
        super.applyInsets()
        // Status bar inset becomes root padding, while the list, the rating sheet and the cart
        // button take the navigation bar inset so their bottom content stays above it.
        binding.root.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
        binding.catalogMainRecycler.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
        binding.ratingOrder.root.applyInsetter {
            type(navigationBars = true) {
                margin()
            }
        }
        binding.toCartButton.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
    }

    @ProvidePresenter
    fun provideHomePresenter(): HomePresenter = homePresenterProvider.get()

    @ProvidePresenter
    fun provideCatalogPresenter(): CatalogPresenter {
        val catalogPresenter = catalogPresenterProvider.get()
        if (arguments != null) {
            val categoryId = requireArguments().getInt(ARGS_CATEGORY_ID, Integer.MIN_VALUE)
            val itemId = requireArguments().getInt(ARGS_PRODUCT_ID, Integer.MIN_VALUE)
            catalogPresenter.setScrollTarget(categoryId, itemId)
        }
        return catalogPresenter
    }

    override val layoutId: Int = R.layout.fragment_home

    override fun showNotificationBubble() {
        binding.notificationBubble.visible()
    }

    fun showProgress(show: Boolean) {
        binding.progressState.root
            .isVisible = show
    }

    override fun showError(show: Boolean) {
        binding.errorState.root
            .isVisible = show
    }

    /**
     * Swaps the motion layout for the shimmer placeholder and starts or stops its animation, so
     * only one of the two is visible at a time.
     */
    override fun showLoading(show: Boolean) {
        if (show) {
            binding.motionLayout.gone()
            binding.shimmer.shimmerLayout.startShimmer()
            binding.shimmer.root.visible()
        } else {
            binding.motionLayout.visible()
            binding.shimmer.shimmerLayout.stopShimmer()
            binding.shimmer.root.gone()
        }
    }

    /**
     * Shows the catalog-specific empty message and hides the empty state's action button.
     */
    override fun showEmptyState() {
        binding.emptyState.root.isVisible = true
        binding.emptyState.message.setText(R.string.empty_message_catalog)
        binding.emptyState.action.isVisible = false
    }

    private fun onUpdateButtonClick(view: View) {
        openStore()
    }

    /**
     * Only ExpressBadge fills in the update icon, title and store button; every other state hides
     * the notification block.
     */
    override fun showNotificationState(state: NotificationState) {
        if (state == NotificationState.ExpressBadge) {
            binding.updateIcon.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_notification)
            )
            binding.updateTitle.text = getText(R.string.notification_title_update_required)
            binding.updateButton.setText(
                getText(R.string.notification_title_button_update_required)
            )
            binding.updateButton.setOnClickListener(::onUpdateButtonClick)
        } else {
            binding.notification.gone()
        }
    }

    /**
     * Both adapters get fresh mutable copies. Tabs come from catalogPresenter.categories, so that
     * list must keep the same order as the catalog rows, because a tab index is used directly as a
     * row index. On refresh the list jumps to the top and fades in over 500 ms.
     */
    override fun showCatalog(catalog: List<Pair<CategoryKey, List<CatalogItem>>>, isRefresh: Boolean) {
        catalogAdapter.setItems(catalog.toMutableList())
        tabAdapter.setItems(catalogPresenter.categories.toMutableList())

        if (isRefresh) {
            with(binding) {
                (catalogMainRecycler.layoutManager as LinearLayoutManager?)?.scrollToPositionWithOffset(
                    0,
                    0
                )
                catalogMainRecycler.alpha = 0f
                catalogMainRecycler.animate().alphaBy(0f).alpha(1f).setDuration(500).start()
            }
        }

        // When the presenter still holds a category to show, the list restarts at row 0 before any
        // jump to it.
        if (catalogPresenter.getCategoryToShow() != null && catalog.size > 0) {
            binding.catalogMainRecycler.scrollToPosition(0)
        }

        if (catalog.isNotEmpty()) {
            binding.emptyState.root.isVisible = false
        } else {
            showEmptyState()
        }
    }

    /**
     * Same adapter refresh as showCatalog, but it always fades in and never changes the scroll
     * position.
     */
    override fun updateCatalog(catalog: List<Pair<CategoryKey, List<CatalogItem>>>) {
        tabAdapter.setItems(catalogPresenter.categories.toMutableList())
        catalogAdapter.setItems(catalog.toMutableList())

        with(binding.catalogMainRecycler) {
            alpha = 0f
            animate().alphaBy(0f).alpha(1f).setDuration(500).start()
        }

        if (catalog.isNotEmpty()) {
            binding.emptyState.root.isVisible = false
        } else {
            showEmptyState()
        }
    }

    /**
     * categoryPosition picks the catalog row and itemPosition the item inside that row's nested
     * list.
     */
    fun updateItem(categoryPosition: Int, itemPosition: Int) {
        catalogAdapter.updateItem(categoryPosition, itemPosition)
    }

    /**
     * The banner strip is hidden when there are no pages.
     */
    override fun showPages(pages: List<Page>) {
        categoryAdapter.setPages(pages)
        binding.categoriesRecycler.isVisible = pages.isNotEmpty()
    }

    /**
     * BidiFormatter wraps the order number so its direction does not reorder the text around it.
     * Each call adds its own scroll listener, which removes itself after it first expands the
     * sheet.
     */
    override fun showRatingOrder(scoreOrderInfo: ScoreOrderInfo) {
        with(binding.ratingOrder) {
            val bidiFormatter = BidiFormatter.getInstance()
            ratingOrderRating.text = RatingFormatter.format(scoreOrderInfo.rating)
            ratingOrderTitle.text = bidiFormatter
                .unicodeWrap(String.format("№ %s", scoreOrderInfo.orderNumber))
            ImageLoader.load(catalogPhoto, scoreOrderInfo.photoUrl, R.drawable.ic_food_placeholder)
            ratingOrderButton.setOnClickListener { view -> onRatingOrderClick(scoreOrderInfo, view) }
        }
        binding.catalogMainRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Expand the rating sheet once the list has scrolled past half of the screen height
                val verticalOffset = recyclerView.computeVerticalScrollOffset()
                // Offset is measured against appCache.screenHeight, so with 2000 an offset of 1001
                // gives 50.05 and expands the sheet, while 1000 gives exactly 50 and does not.
                val scrollPercent = verticalOffset * 100f / appCache.screenHeight
                if (scrollPercent > 50f) {
                    binding.ratingContainer.visible()
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    binding.catalogMainRecycler.removeOnScrollListener(this)
                }
            }
        })
    }

    override fun openPages(type: Int, pageIdArray: IntArray) {
        appRouter.navigateTo(AppScreens.pages(type, pageIdArray))
    }

    override fun updateExcludedItem(itemId: Int, categoryId: Int, excludedItem: ExcludedItem?) {
        catalogAdapter.updateExcludedItem(itemId, categoryId, excludedItem)
    }

    /**
     * Looks up the category by ID, so with IDs [3, 7, 9] a target of 7 gives position 1. When
     * found, tab following is switched off, the tab is selected, and the list jumps there without
     * animation. An ID that is not found leaves both lists where they are.
     */
    override fun scrollToCategory(categoryToShow: Int?, itemToShow: Int?) {
        val categoryPosition =
            catalogPresenter.categories.indexOfFirst { it.id == categoryToShow }
        if (categoryPosition != -1) {
            tabScrollEnabled = false
            tabAdapter.select(categoryPosition)
            binding.tabBar.scrollToItem(categoryPosition, -1)

            with(binding.catalogMainRecycler.layoutManager as LinearLayoutManager?) {
                this?.scrollToPositionWithOffset(categoryPosition, 0)
            }
        }

        // The dialog opens whenever itemToShow is set, even if the category was not found. In that
        // case getOrNull(-1) yields null, itemPosition becomes -1 and no inner scroll runs.
        if (itemToShow != null) {
            showCartItemDialog(itemToShow)
            val categoryEntry = catalogPresenter.categories.getOrNull(categoryPosition)
            val itemPosition = categoryEntry?.let { catalogPresenter.itemsByCategory?.get(it) }
                ?.indexOfFirst { it.id == itemToShow }
                ?: -1
            if (itemPosition >= 0) {
                // The nested row for categoryPosition exists only after the outer jump has been laid out, so the
                // inner scroll waits for the next layout pass.
                binding.catalogMainRecycler.addOnLayoutChangeListener(object :
                    View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself on the first layout so the inner scroll runs
                        // once. The safe cast gives null when the row is not laid out or is
                        // another holder type, and then nothing scrolls.
                        v.removeOnLayoutChangeListener(this)
                        (binding.catalogMainRecycler.findViewHolderForAdapterPosition(categoryPosition) as? CatalogAdapter.ViewHolder)
                            ?.binding
                            ?.recycler
                            ?.scrollToItem(itemPosition, -1)
                    }
                })
            }
        }

        // The target is cleared after every attempt, whether or not the category or item was
        // found.
        catalogPresenter.setScrollTarget(null, null)
    }

    override fun showNotificationIndicator(show: Boolean) {
        if (show) {
            binding.notificationIndicator.visible()
        } else {
            binding.notificationIndicator.gone()
        }
    }

    override fun showBonuses(compensations: List<Compensation>, promocodes: List<Promocode>, isPremium: Boolean) {
    }

    /**
     * Setting STATE_HIDDEN reaches the callback from setupBottomSheet, which cancels homePresenter
     * requests when the state actually changes.
     */
    override fun hideRatingOrder() {
        binding.ratingContainer.gone()
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun onRatingOrderClick(currentOrder: ScoreOrderInfo, view: View) {
        // Pending home requests are cancelled before the rating dialog opens.
        homePresenter.cancelRequests()
        RatingOrderRedesignFragment.newInstance(currentOrder.orderId)
            .show(childFragmentManager, "RatingOrderRedesign")
    }

    private fun showSortDialog() {
        SortCatalogDialog.newInstance()
            .show(childFragmentManager, "ru.goulash.sytyikorolTAG.SORT.CATALOG")
    }

    /**
     * Tap path for tabs: same selection logic as scrollToCategory but with an animated scroll, and
     * an unknown ID returns before anything changes.
     */
    fun selectCategory(categoryId: Int) {
        val categoryPosition =
            catalogPresenter.categories.indexOfFirst { it.id == categoryId }
        if (categoryPosition == -1) {
            return
        }
        tabScrollEnabled = false
        tabAdapter.select(categoryPosition)
        binding.tabBar.scrollToItem(categoryPosition, -1)

        with(smoothScroller) {
            targetPosition = categoryPosition
            binding.catalogMainRecycler.layoutManager?.startSmoothScroll(this)
        }
    }

    private fun resetTabBarAnimation() {
        // binding needs a view, so the call does nothing when there is none.
        if (view == null) {
            return
        }
        // Stops any running tab bar animation and drops its listener, leaving a 200 ms duration
        // for the next animate() call.
        binding.tabBar.clearAnimation()
        binding.tabBar.animate()
            .setDuration(200)
            .setListener(null)
    }

    private fun onNotificationClick(view: View) {
        appRouter.navigateTo(
            AppScreens.notifications(true)
        )
        binding.notificationBubble.gone()
    }

    private fun onRecyclerTouch(view: View, event: MotionEvent): Boolean {
        // Any touch gives tab syncing back to the user's scroll; returning false leaves the event
        // to the RecyclerView.
        tabScrollEnabled = true
        return false
    }

    private fun onRefreshClick(view: View) {
        refreshCatalog()
    }

    private fun onNotificationBubbleClose(view: View) {
        binding.notificationBubble.gone()
    }

    private fun onSortClick(v: View) {
        showSortDialog()
    }

    private fun onSearchClick(v: View) {
        SearchDishDialog.newInstance()
            .show(childFragmentManager, "ru.goulash.sytyikorolTAG.SEARCH.DISH")
    }

    private fun onSearchBarClick(v: View) {
        SearchDishDialog.newInstance()
            .show(childFragmentManager, "ru.goulash.sytyikorolTAG.SEARCH.DISH")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupViews() {
        binding.notificationButton.setOnClickListener(::onNotificationClick)
        categoryAdapter.setOnPageClickListener(object : CategoryAdapter.OnPageClickListener {
            override fun onPageClick(pageId: Int) {
                homePresenter.highlightBanner(pageId)
            }
        })
        binding.catalogMainRecycler.setOnTouchListener(::onRecyclerTouch)

        binding.categoriesRecycler.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.categoriesRecycler.adapter = categoryAdapter

        with(binding.catalogMainRecycler) {
            // Extra bottom padding of one sixth of the converted screen height, so a converted
            // 2400 gives 400, lets the last rows scroll clear of the cart bar.
            val bottomPadding = appCache.screenHeight.dpToPx() / 6
            updatePadding(bottom = bottomPadding)
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = catalogAdapter
            setHasFixedSize(true)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The first visible row index is also a tab index. -1 means no rows, and the
                    // tab is reselected only when tab following is on and the index actually
                    // differs.
                    val firstVisible = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (firstVisible > -1) {
                        if (tabScrollEnabled) {
                            if (firstVisible != tabAdapter.selectedPosition) {
                                tabAdapter.select(firstVisible)
                                binding.tabBar.scrollToItem(firstVisible, -1)
                            }
                        }
                    }
                    // Runs on every scroll, whether or not tab following is on.
                    animateMotionOnScroll(dy)
                }
            })
        }

        with(binding.errorState) {
            refreshButton.setOnClickListener(::onRefreshClick)
        }

        binding.notificationBubble.setOnClickListener(::onNotificationBubbleClose)
        binding.sortButton.setOnClickListener(::onSortClick)
        binding.searchButton.setOnClickListener(::onSearchClick)
        binding.searchBar.setOnClickListener(::onSearchBarClick)

        setupBottomSheet()
    }

    /**
     * Any downward scroll (dy > 0) from progress 0 collapses the header. Restoring needs an upward
     * jump larger than 100 px from progress 1 while tab following is on, so dy -60 does nothing
     * and dy -150 restores. Mid-transition progress matches neither branch.
     */
    private fun animateMotionOnScroll(delta: Int) {
        if (delta < -100 && binding.motionLayout.progress == 1f && tabScrollEnabled) {
            binding.motionLayout.transitionToStart()
        } else if (delta > 0 && binding.motionLayout.progress == 0f) {
            binding.motionLayout.transitionToEnd()
        }
    }

    private fun handleCatalogEvent(event: CatalogEvent) {
        // ADD and REMOVE go to the catalog presenter; every other event type opens the item
        // dialog.
        when (event.type) {
            CatalogEvent.Type.ADD -> {
                catalogPresenter.addToCart(event.item)
            }
            CatalogEvent.Type.REMOVE -> {
                catalogPresenter.removeFromCart(event.item)
            }
            else -> {
                showCartItemDialog(event.item.id)
            }
        }
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(binding.ratingOrder.ratingOrderBottomSheet)
        // Hideable is needed so hideRatingOrder can put the sheet into STATE_HIDDEN.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Hiding the sheet, by code or by the user, cancels pending homePresenter
                // requests.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    homePresenter.cancelRequests()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    private fun openStore() {
        StoreLauncher.open(requireContext())
    }

    fun showCartItemDialog(id: Int) {
        // A new dialog is built on each call, carrying this class's canonical name, or an empty
        // string if it has none, along with the item ID and fixed flags.
        CartItemDialog().apply {
            arguments = CartItemDialog.newArguments(
                id,
                null,
                null,
                false,
                HomeFragment::class.java.canonicalName.orEmpty(),
                true
            )
        }.show(childFragmentManager, "blahblah")
    }

    /**
     * Refreshes both presenters, home data first and then the catalog reset.
     */
    fun refreshCatalog() {
        homePresenter.refresh()
        catalogPresenter.reset()
    }

    private fun onRateOrderClick(view: View) {
        // Nothing happens when the fragment has no parent.
        parentFragment?.withMainFragment {
            openOrderRating()
        }
    }

    private fun onToCartClick(view: View) {
        parentFragment?.withMainFragment {
            openCart()
        }
    }

    override fun showCart(cart: Cart) {

        // An empty cart hides the whole bottom bar; otherwise the count, total and any missing
        // amount are refreshed on each call.
        if (cart.items.isNotEmpty()) {
            binding.toCartLayout.visible()
            binding.toCartItemsCount.text = cart.itemsCountText
            binding.toCartTotal.text = PriceFormatter.format(cart.totalPrice)
            // The label and spacer appear only when totalAmount is below minimumAmount. With 800
            // and 1000 they show the missing 200, with the amount set in bold.
            val missingAmount = cart.minimumAmount - cart.totalAmount
            binding.minimumAmount.isVisible = missingAmount > 0
            binding.toCartButtonSpacer.isVisible = missingAmount > 0
            if (missingAmount > 0) {
                val label = getString(R.string.minimum_amount)
                val price = PriceFormatter.format(missingAmount)
                val font = ResourcesHelper.getFont(requireContext(), R.font.raleway_bold)
                // Only the price part gets the bold typeface span; EXCLUSIVE_EXCLUSIVE keeps the
                // span from spreading to text inserted at its edges.
                binding.minimumAmount.text = SpannableStringBuilder()
                    .append(label)
                    .append(" ")
                    .append(price, CustomTypefaceSpan(font), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            binding.toCartLayout.gone()
        }
    }

    override fun showAddress(
        type: String,
        address: String,
        details: String,
        isEmpty: Boolean,
        deliveryTime: Int
    ) {
        // An empty type hides its label instead of showing blank text.
        if (type.isEmpty()) {
            binding.addressType.isVisible = false
        } else {
            binding.addressType.isVisible = true
            binding.addressType.text = type
        }

        // Without details the address takes the full width, the details view is hidden and the
        // compound drawables keep whatever was set before.
        if (details.isEmpty()) {
            with(binding.addressView) {
                layoutParams = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
            }
            binding.addressDetails.isVisible = false
        } else {
            binding.addressView.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            with(binding.addressView) {
                layoutParams = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                )
            }
            binding.addressDetails.isVisible = true
            binding.addressDetails.text = details
            // The delivery time appears only for 1..150 and only when details is non-empty. No
            // branch here hides it again.
            if (deliveryTime > 0 && deliveryTime <= 150) {
                binding.deliveryTime.visible()
                binding.deliveryTime.text = formatDeliveryTime(deliveryTime)
            }
        }
        // This runs after the drawables are cleared, so the pin icon always shows when isEmpty is
        // true, whatever details holds.
        if (isEmpty) {
            binding.addressView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_pin_l,
                0,
                0,
                0
            )
        }
        binding.addressView.text = address
    }

    /**
     * Inserts the minute count into the catalog_delivery_time string resource.
     */
    private fun formatDeliveryTime(deliveryTime: Int) =
        getString(R.string.catalog_delivery_time, deliveryTime)

}
