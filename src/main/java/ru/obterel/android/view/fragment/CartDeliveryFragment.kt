/*
 * Shows the delivery cart: a vertical list of cart rows, a horizontal pager of promo events, a row
 * of recommended products, a card of additional products, and the totals with a minimum-order
 * progress bar. The fragment implements the view interface, so the presenter pushes state through
 * the show and set methods, and user actions go back to the presenter. Dialogs are opened on
 * childFragmentManager and report back through fragment result listeners keyed by request-key
 * strings, which are turned into presenter calls. Injection has to finish before the presenter is
 * created, and the view-bound adapters have to exist before the presenter's first render.
 */
package ru.obterel.android.view.fragment

import di.AppComponent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import gh.ColorPalette
import utils.PriceFormatter
import ih.MessageUtils
import extensions.hide
import ih.setCardBackground
import extensions.show
import javax.inject.Inject
import javax.inject.Provider
import kh.CartDeliveryView
import kotlin.math.roundToInt
import adapter.CartAdapter as CartItemsAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import model.Cart
import model.Cart.Product as CartProduct
import model.Cart.Product.Option as CartProductOption
import app.cart2.CartAdapter as RecommendedAdapter
import cart.ui.CartItemAdapter
import catalog.CartModItem
import ph.ComplementsAdapter
import ph.ModsAdapter
import ph.PromoEventAdapter
import modifiers.CartModifier
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.CartDeliveryPresenter
import ru.obterel.android.view.component.PromoInput
import ru.obterel.android.view.dialog.CartAdditionalDialog
import ru.obterel.android.view.dialog.CartItemDialog
import navigation.Router
import base.BaseFragment
import base.viewBinding
import ru.obterel.android.databinding.FragmentCartDeliveryBinding
import ru.obterel.android.model.CatalogItemModel
import model.PromoEvent
import clearcart.ClearCartDialog
import clearcart.ConfirmationDialog
import ru.obterel.android.feature.cart.delivery.dialog.promoevent.PromoEventDialog
import th.CustomTypefaceSpan
import th.ColorDividerDecoration
import vh.SeparatorDecoration
import vh.SeparatorDrawable

/**
 * Acts as the Moxy view for the presenter and as the promo input's listener, so a code entered in
 * PromoInput goes straight to presenter.applyPromoCode.
 */
class CartDeliveryFragment : BaseFragment(), CartDeliveryView, PromoInput.OnApplyPromoListener {
    /**
     * Colors the additional card and the dividers between promo cards, so it must be injected
     * before onViewCreated reads it.
     */
    @Inject
    lateinit var palette: ColorPalette
    /**
     * Used for forward navigation (home, checkout), while router is used only to exit this screen.
     */
    @field:Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<CartDeliveryPresenter>

    /**
     * Moxy fills this through providePresenter, which reads presenterProvider, so injection in
     * onCreate must run first.
     */
    @InjectPresenter
    lateinit var presenter: CartDeliveryPresenter

    /**
     * Assigned in onViewCreated, so showItemModels and updateItem require the view to have been
     * created.
     */
    private lateinit var recommendedAdapter: RecommendedAdapter

    private val binding by viewBinding(FragmentCartDeliveryBinding::bind)

    /**
     * Combines three sub-adapters into one list: item rows, whose add, remove and repeat actions
     * go through CartItemActionListener, plus complements and mods. Being lazy, it is built on
     * first use in onViewCreated.
     */
    private val cartAdapter: CartItemsAdapter by lazy {
        CartItemsAdapter(
            CartItemAdapter(CartItemActionListener(this)),
            ComplementsAdapter(),
            ModsAdapter(CartItemModsListener(this))
        )
    }

    /**
     * Lazy because it captures presenter and reads resources, which are only available once the
     * fragment is created and attached. Tapping a card opens its dialog, the apply action goes to
     * the presenter, and the screen width in pixels is passed to the adapter.
     */
    private val promoEventAdapter: PromoEventAdapter by lazy {
        PromoEventAdapter(
            ::showDialogPromoEvent,
            presenter::applyPromoEvent,
            resources.displayMetrics.widthPixels
        )
    }

    override val layoutId: Int = R.layout.fragment_cart_delivery

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter builds the presenter from this injection, so injection runs before
        // super.onCreate. Without an AppComponent the lateinit fields stay unset, and the first
        // read of any of them throws.
        if (hasComponent(AppComponent::class.java)) {
            getComponent(AppComponent::class.java).inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_cart_delivery, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.emptyState.message.setText(R.string.empty_message_cart)

        with(binding.title) {
            setOnClickListener(::onRouterButtonClick)
        }

        with(binding.promoInput) {
            setOnApplyPromoClickListener(this@CartDeliveryFragment)
        }
        setupToolbar()

        with(binding.checkoutButton) {
            setOnClickListener(::onCheckoutButtonClick)
        }

        // Attached to the promo recycler below, so a horizontal swipe settles on a single promo
        // card.
        val snapHelper: SnapHelper = PagerSnapHelper()
        with(binding.cartRecycler) {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = cartAdapter
            // The predicate decides per item id whether a separator is drawn, here only for ids
            // above zero.
            addItemDecoration(
                SeparatorDecoration({ it.isPositiveId() }, SeparatorDrawable(requireContext()))
            )
        }

        with(binding.title) {
            setOnActionClickListener(::onClearCartButtonClick)
        }

        with(binding.promoRecycler) {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = promoEventAdapter
            addItemDecoration(ColorDividerDecoration(palette))
        }
        snapHelper.attachToRecyclerView(binding.promoRecycler)

        // Bound to the fragment's lifecycle rather than the view's, so results from
        // PromoEventDialog are received as long as the fragment exists.
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.PromoEventDialog.REQUEST_KEY", this, ::onPromoEventResult
        )

        // Plus and minus go to the presenter, and tapping a recommendation opens CartItemDialog
        // with complements allowed.
        recommendedAdapter = RecommendedAdapter(
            this::addRecommendedProduct,
            this::removeRecommendedProduct,
            { showCartItemDialog(it, canAddComplement = true) })
        binding.recommendedRecycler.adapter = recommendedAdapter

        // Watches the cart list's height so the scroll view can bring the recommendations into
        // view when the cart grows; see onRecommendedLayoutChange.
        with(binding.cartRecycler) {
            addOnLayoutChangeListener(::onRecommendedLayoutChange)
        }

        with(binding.additionalCard) {
            setCardBackground(palette = this@CartDeliveryFragment.palette)
            setOnClickListener(::onAdditionalButtonClick)
        }
    }

    @ProvidePresenter
    fun providePresenter(): CartDeliveryPresenter = presenterProvider.get()

    fun getMenuResId(): Int? = null

    @Suppress("UNUSED")
    private fun Int.isPositiveId(): Boolean {
        return this > 0
    }

    private fun addRecommendedProduct(item: CatalogItemModel) {
        presenter.addItemToCart(item)
    }

    private fun removeRecommendedProduct(item: CatalogItemModel) {
        presenter.removeItem(item)
    }

    /**
     * Builds a chip showing the title and the total of all option counts, with the count in bold.
     * For example, title "Sauce" with option counts 2 and 1 gives "Sauce 3", and the bold span
     * runs from index 5 to the end.
     */
    private fun createAdditionalChip(product: CartProduct): Chip {
        val chip = LayoutInflater.from(context)
            .inflate(R.layout.view_chip_list_item, binding.additionalChips, false) as Chip
        var count: Int = 0
        for (option: CartProductOption in product.options) {
            count += option.count
        }
        val additionalInfo: String = "${product.title} $count"
        val chipText: SpannableString = SpannableString(additionalInfo)
        chipText.setSpan(StyleSpan(Typeface.BOLD), product.title.orEmpty().length, chipText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        chip.text = chipText
        // The chips only display information; taps go to the card that contains them.
        chip.isClickable = false
        chip.isEnabled = false
        return chip
    }

    /**
     * Rebuilds the chips on every call, and clearing them first keeps repeated renders from
     * stacking duplicates. An empty list hides the whole card.
     */
    private fun renderAdditionalItems(items: List<CartProduct>) {
        binding.additionalChips.removeAllViews()
        if (items.isNotEmpty()) {
            for (product: CartProduct in items) {
                binding.additionalChips.addView(createAdditionalChip(product))
            }
            val sum: Double = items.sumOf { it.price }
            binding.additionalSum.text = when {
                // A positive sum shows the formatted amount; a zero sum, for example when all
                // items are free, shows the plain label.
                sum > 0 -> getString(R.string.cart_delivery_additional_sum, PriceFormatter.format(sum))
                else -> getString(R.string.cart_delivery_additional)
            }
            binding.additionalCard.show()
        } else {
            binding.additionalCard.hide()
        }
    }

    /**
     * Does nothing once detached. Visibility is switched on the UI thread, while the list is
     * submitted on the calling thread.
     */
    override fun showCartItems(items: List<Any>, currentSum: Int?) {
        if (activity == null) return
        requireActivity().runOnUiThread {
            updateCartVisibility(items)
        }
        this.cartAdapter.submitItems(items)
    }

    override fun showItemModels(items: List<CatalogItemModel>) {
        // The title and the list are hidden together when there are no recommendations.
        binding.recommendedTitle.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        binding.recommendedRecycler.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        recommendedAdapter.submitList(items)
    }

    override fun updateItem(id: Int) {
        recommendedAdapter.updateItem(id)
    }

    @Suppress("UNUSED")
    private fun onRouterButtonClick(view: View) {
        router.exit()
    }

    @Suppress("UNUSED")
    private fun onCheckoutButtonClick(view: View) {
        startCheckout()
    }

    @Suppress("UNUSED")
    private fun onClearCartButtonClick(view: View) {
        presenter.showEmptyCartIfNeeded()
    }

    override fun showPromoEvents(promoEvents: List<PromoEvent>) {
        // Clearing the pool stops old promo card views from being reused, and a fresh mutable copy
        // is handed to the adapter.
        binding.promoRecycler.recycledViewPool.clear()
        promoEventAdapter.submitList(promoEvents.toMutableList())
    }

    @Suppress("UNUSED")
    private fun onPromoEventResult(
        requestKey: String,
        bundle: Bundle
    ) {
        println("fragmentResultListener PromoEventDialog")
        // Int.MIN_VALUE marks a result with no promo id. An id deletes that promo event, and a
        // missing id makes the presenter resubscribe to the cart.
        val promoId = bundle.getInt("ru.goulash.sytyikorol.PromoEventDialog.ARG_PROMO_ID", Int.MIN_VALUE)
        if (promoId != Int.MIN_VALUE) {
            presenter.deletePromoEvent(promoId)
        } else {
            presenter.resubscribeCart()
        }
    }

    override fun setPromoInputLoading(loading: Boolean) {
        binding.promoInput.setLoading(loading)
    }

    override fun onApplyPromo(promoCode: String) {
        presenter.applyPromoCode(promoCode)
    }

    override fun showPromoCodeSuccess() {
        val message = getString(R.string.promocode_success_confirm)
        MessageUtils.showMessage(this, message, Snackbar.LENGTH_SHORT)
    }

    override fun showClearCartDialog() {
        val dialog = ClearCartDialog.newInstance()
        // Registered again each time the dialog opens; registering a listener for the same key
        // replaces the previous one.
        childFragmentManager.setFragmentResultListener("ru.goulash.sytyikorol.request_key", this) { requestKey, data ->
            onClearCartResult(requestKey, data)
        }
        dialog.show(childFragmentManager, "ClearCartDialog")
    }

    @Suppress("UNUSED")
    private fun onClearCartResult(requestKey: String, data: Bundle) {
        // A missing key reads as false, so the cart is deleted only on an explicit true result.
        if (data.getBoolean("result_key")) {
            presenter.deleteCart()
        }
    }

    override fun showConfirmation(items: List<CartProduct>) {
        // Bound to viewLifecycleOwner, unlike the other listeners, so a result is delivered only
        // while the view exists.
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.ConfirmationAdditionalProductDialog.REQUEST_KEY",
            viewLifecycleOwner,
            ::onConfirmationResult
        )
        // Quotes each title and joins them, for example titles A and B give "A", "B" with each in
        // double quotes.
        val itemsSelected: String = items.joinToString(separator = ", ") { "\"" + it.title + "\"" }
        ConfirmationDialog.newInstance(itemsSelected)
            .show(childFragmentManager, "ru.goulash.sytyikorol.ConfirmationAdditionalProductDialog.TAG")
    }

    override fun showAdditionalItems(items: List<CartProduct>) {
        renderAdditionalItems(items)
    }

    private fun showAdditionalDialog() {
        CartAdditionalDialog
            .newInstance()
            .show(childFragmentManager, "dialogAdditionalCart")
    }

    @Suppress("UNUSED")
    private fun onRecommendedLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Scrolls only when the cart list grows and this is not its first layout, where oldBottom
        // is 0. For example, 0 to 800 is ignored, while 800 to 1000 scrolls to y 1000 if the
        // recommendations are visible.
        if (oldBottom < bottom && oldBottom != 0) {
            if (binding.recommendedRecycler.visibility == View.VISIBLE) {
                binding.scrollView.smoothScrollTo(left, bottom, 0)
            }
        }
    }

    @Suppress("UnusedPrivateMember")
    private fun onConfirmationResult(requestKey: String, data: Bundle) {
        // True saves an empty gift selection; false, including a missing key, reopens the
        // additional products dialog.
        when (data.getBoolean("ru.goulash.sytyikorol.ConfirmationAdditionalProductDialog.ARG_SCREEN")) {
            true -> presenter.saveGiftSelection(null)
            false -> showAdditionalDialog()
        }
    }

    @Suppress("UnusedPrivateMember")
    private fun onAdditionalButtonClick(view: View) {
        showAdditionalDialog()
    }

    /**
     * Holds the fragment and forwards row actions. Repeat opens the item dialog with the ids of
     * the row's modifiers and with complements not allowed.
     */
    private class CartItemActionListener(private val fragment: CartDeliveryFragment) : CartItemAdapter.ModsListener {
        override fun onAddClick(itemId: Int, mods: List<CartModifier>) {
            fragment.presenter.addCartItem(itemId, mods)
        }

        override fun onRemoveClick(itemId: Int, mods: List<CartModifier>) {
            fragment.presenter.removeCartItem(itemId, mods)
        }

        override fun onRepeatClick(itemId: Int, mods: List<CartModItem>) {
            fragment.showCartItemDialog(itemId, mods.map { it.id }.toIntArray(), false)
        }
    }

    private class CartItemModsListener(private val fragment: CartDeliveryFragment) : ComplementsAdapter.Listener

    @Suppress("UNUSED")
    private fun updateCartVisibility(items: List<Any>) {
        // An empty cart hides the list and disables checkout, so checkout cannot start without
        // items.
        if (items.isEmpty()) {
            binding.cartRecycler.hide()
            binding.checkoutButton.isEnabled = false
        } else {
            binding.checkoutButton.isEnabled = true
            binding.cartRecycler.show()
        }
    }

    override fun navigateToCatalog() {
        appRouter.navigateTo(AppScreens.home())
    }

    override fun setLoading(show: Boolean) {
        binding.loadingLayout.root.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun setEmpty(show: Boolean) {
        binding.emptyState.root.visibility = if (show) View.VISIBLE else View.GONE
        // Showing the empty state also leaves this screen through router.
        if (show) {
            router.exit()
        }
    }

    private fun setupToolbar() {
        // Pads the title by the status bar height so it is not drawn under the status bar.
        binding.title.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
    }

    fun onScroll(currentShift: Float) {
    }

    /**
     * Each call creates a new dialog with an empty tag. The arguments carry this class's canonical
     * name, or an empty string if there is none.
     */
    private fun showCartItemDialog(itemId: Int, mods: IntArray? = null, canAddComplement: Boolean) {
        CartItemDialog().also {
            it.arguments = CartItemDialog.newArguments(
                itemId,
                mods,
                null,
                false,
                CartDeliveryFragment::class.java.canonicalName ?: "",
                canAddComplement
            )
        }.show(childFragmentManager, "")
    }

    private fun startCheckout() {
        // Does not navigate itself; the presenter checks the cart minimum, and the checkout screen
        // opens from showCart.
        presenter.observeCartMinimum()
    }

    override fun showDialogPromoEvent(promoEvent: PromoEvent) {
        // Same dialog and tag as showGiftPromo, but with the flag false instead of true.
        PromoEventDialog.newInstance(promoEvent, false).show(childFragmentManager, "PromoEventDialog")
    }

    override fun showCartSummary(cart: Cart) {
        with(binding) {
            totalSum.visibility = View.VISIBLE
            totalSum.text = PriceFormatter.format(cart.totalPrice)
            checkoutButton.text = getString(R.string.cart_begin_the_process)
            // For example, a minimum of 1000 and a total of 750 give 250, which shows a bold "250"
            // hint, a limit of 1000 and a bar at 750 out of 1000. A total at or above the minimum
            // hides the hint and the bar and leaves their old values.
            val missingAmount = cart.minimumAmount - cart.total
            minimumAmount.visibility = if (missingAmount > 0) View.VISIBLE else View.GONE
            progressLayout.visibility = if (missingAmount > 0) View.VISIBLE else View.GONE
            if (missingAmount > 0) {
                val msg = getString(R.string.minimum_amount)
                val formattedAmount = PriceFormatter.format(missingAmount)
                val boldTf = ResourcesCompat.getFont(requireContext(), R.font.raleway_bold)
                minimumAmount.text = SpannableStringBuilder().apply {
                    append(msg)
                    append(" ")
                    append(formattedAmount, CustomTypefaceSpan(boldTf), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                minimumAmountText.text = PriceFormatter.format(cart.minimumAmount)
                // Both bounds are rounded to whole numbers, for example 999.5 becomes 1000.
                progressBar.max = cart.minimumAmount.roundToInt()
                progressBar.progress = cart.total.roundToInt()
            }
        }
    }

    /** The presenter's last step of the checkout start: the checkout screen. */
    override fun showCart() {
        appRouter.navigateTo(AppScreens.cartConfirmation())
    }

    override fun showTotalPrice(price: Float) {
        // Overwrites only the total text, without touching the minimum-order hint set by
        // showCartSummary.
        binding.totalSum.text = PriceFormatter.format(price)
    }

    override fun showMinimumAmount(message: Int, amount: String) {
        // message is a format string resource, and amount fills its placeholder.
        MessageUtils.showMessage(this, getString(message, amount), Snackbar.LENGTH_SHORT)
    }

    override fun showErrorRes(message: Int) {
        MessageUtils.showMessage(this, getString(message), Snackbar.LENGTH_SHORT)
    }

    override fun showErrorMessage(message: String?) {
        // A null message falls back to the common error text.
        MessageUtils.showMessage(this, message ?: getString(R.string.error_common), Snackbar.LENGTH_SHORT)
    }

    override fun setPromoApplied(applied: Boolean) {
        // The promo field's background shows whether a code is currently applied.
        binding.promoInput.updateBackground(applied)
    }

    override fun showGiftPromo(promoEvent: PromoEvent) {
        PromoEventDialog.newInstance(promoEvent, true).show(childFragmentManager, "PromoEventDialog")
    }

    companion object
}
