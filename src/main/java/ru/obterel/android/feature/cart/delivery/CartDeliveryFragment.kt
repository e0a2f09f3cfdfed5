/*
 * Shows the cart screen for delivery orders: cart rows, a card of extra product groups with their
 * summed price, horizontally scrolled recommendations, paged delivery-price levels and a payment
 * button. The class implements CartDeliveryView, so the Moxy presenter pushes state in through the
 * show and update methods, and user actions such as clicks, swipes and dialog results go back to
 * the presenter. Dependencies are injected in onCreate before the base class's onCreate runs, and
 * providePresenter builds the presenter from them. Child dialogs report back through child
 * fragment manager result listeners, which then reload or clear the cart.
 */
package ru.obterel.android.feature.cart.delivery

import base.BaseFragment
import ru.obterel.android.databinding.FragmentCartDeliveryBinding
import ru.obterel.android.databinding.ItemCartChipBinding
import di.AddressesComponent
import model.CatalogItem
import modifiers.CartModifier
import base.viewBinding
import contract.CartDeliveryView
import decoration.PageIndicatorItemDecoration
import app.pricing.LevelTextFormatter
import pricing.PriceLevelsDialog
import clearcart.ClearCartDialog
import adapter.CartAdapter
import cart.ui.CartItemAdapter
import adapter.CartSeparatorDelegate
import adapter.CartSpacerDelegate
import adapter.DeliveryTermsAdapter
import cart.ui.ProductListAdapter
import args.CartItemArgs
import args.createArguments
import credentials.AccountManager
import model.Cart
import model.Cart.Product as CartProduct
import model.DeliveryType
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.dialog.CartAdditionalDialog
import ru.obterel.android.feature.cart.delivery.dialog.promoevent.BonusesAndPromocodesFragment
import ru.obterel.android.view.dialog.CartItemDialog
import navigation.Router
import animation.applyAnimation
import utils.PriceFormatter
import analytics.Analytics2
import analytics.AnalyticsEvent
import ext.highlight
import ext.makeGone
import ext.makeVisible
import androidx.core.content.ContextCompat
import javax.inject.Inject
import javax.inject.Provider
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.android.material.chip.Chip

class CartDeliveryFragment : BaseFragment(), CartDeliveryView {

    @Inject
    lateinit var appRouter: Router
    @Inject
    lateinit var router: Router

    @Inject
    lateinit var presenterProvider: Provider<CartDeliveryPresenter>

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var analyticsTracker: Analytics2

    @InjectPresenter
    lateinit var presenter: CartDeliveryPresenter

    private val binding by viewBinding(FragmentCartDeliveryBinding::bind)

    /**
     * Built lazily, so the presenter is read only when a row callback fires, not when the fragment
     * is constructed. Add and remove forward the item id and its modifiers; repeat opens the item
     * dialog for that id with no preset modifiers.
     */
    private val cartAdapter: CartAdapter by lazy {
        CartAdapter(
            CartItemAdapter(object : CartItemAdapter.ModsListener {
                override fun onAddClick(itemId: Int, mods: List<CartModifier>) = presenter.addCartItem(itemId, mods)
                override fun onRemoveClick(itemId: Int, mods: List<CartModifier>) = presenter.removeCartItem(itemId, mods)
                override fun onRepeatClick(itemId: Int, mods: List<catalog.CartModItem>) =
                    showCartItemDialog(itemId, null, true)
            }),
            CartSeparatorDelegate(),
            CartSpacerDelegate(),
        )
    }
    private val deliveryTermsAdapter: DeliveryTermsAdapter by lazy {
        DeliveryTermsAdapter(presenter::onDeliveryTermsClick)
    }
    private val levelFormatter: LevelTextFormatter by lazy { LevelTextFormatter() }

    private val recommendedAdapter: ProductListAdapter by lazy {
        // The two function references handle the plus and minus buttons; tapping the product body
        // opens a read-only item dialog flagged as a recommendation.
        ProductListAdapter(::addProduct, ::removeProduct) { showCartItemDialog(it, isMutableItem = false, isRecommendedProduct = true) }
    }

    private fun removeProduct(product: CatalogItem) {
        presenter.removeProduct(product)
    }

    private fun buildProductGroupChip(group: CartProduct): Chip {
        val chip = ItemCartChipBinding
            .inflate(LayoutInflater.from(context), binding.additionalChips, false)
            .root

        // Sums the counts of every option in the group, so options with counts 2 and 3 give 5.
        val positionsCount = group.options.fold(0) { count, product -> count + product.count }
        val spannableString = SpannableString("${group.title} $positionsCount")

        // Bolds everything after the title: for title "Sauces" (length 6) and text "Sauces 5"
        // (length 8), the span covers indices 6 to 8, i.e. " 5".
        spannableString.setSpan(StyleSpan(Typeface.BOLD), group.title.orEmpty().length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        chip.text = spannableString
        // The chip is display-only; clicks on the surrounding card are handled by the card's own
        // listener.
        chip.isClickable = false
        chip.isEnabled = false

        return chip
    }

    private fun showBonusesAndPromocodes() {
        // Only a logged-in user whose promo info has a bonus card number gets the mode that offers
        // bonuses; everyone else, including guests, gets promo events only.
        val mode = if (accountManager.isLoggedIn()) {
            val promoInfo = accountManager.getPromoInfo()
            val bonusCardNumber = promoInfo?.getBonusCard()?.getNumber()
            if (bonusCardNumber != null) {
                BonusesAndPromocodesFragment.Mode.XOR_BONUSES_AND_PROMOEVENTS
            } else {
                BonusesAndPromocodesFragment.Mode.ONLY_PROMOEVENTS
            }
        } else {
            BonusesAndPromocodesFragment.Mode.ONLY_PROMOEVENTS
        }

        childFragmentManager.beginTransaction().replace(
            R.id.fl_promo_event,
            BonusesAndPromocodesFragment.newInstance(mode),
            "Tag"
        ).commit()
        // Any result from the promo screen reloads the cart, since applying a bonus or promo code
        // can change prices.
        BonusesAndPromocodesFragment.setResultListener(childFragmentManager, this) { presenter.loadCart(null) }
    }

    private fun renderCartGroups(items: List<CartProduct>) {
        // Chips are cleared first so repeated calls rebuild the row rather than append duplicates.
        binding.additionalChips.removeAllViews()
        if (!items.isEmpty()) {
            items.forEach { group ->
                binding.additionalChips.addView(buildProductGroupChip(group))
            }
            // Adds up every group's price; a sum of 0.0 shows the free label instead of a price,
            // and an empty list hides the whole card.
            val total = items.fold(0.0) { sum, group -> sum + group.price }
            binding.additionalPrice.text = if (total > 0.0) {
                getString(R.string.cart_paymentfooter_price, PriceFormatter.formatPrice(total))
            } else {
                getString(R.string.cart_paymentfooter_freeprice)
            }
            binding.additionalCard.makeVisible()
        } else {
            binding.additionalCard.makeGone()
        }
    }

    override fun setupViews() {
        binding.loadingLayout.loadingTitle.setText(R.string.cart_header)

        binding.title.setOnClickListener { router.exit() }
        binding.title.setOnActionClickListener {
            analyticsTracker.logEvent(AnalyticsEvent.CLEAR_CART)
            presenter.onClearCartClick()
        }
        binding.paymentLayout.setOnClickListener { submitOrder() }
        binding.cartRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.cartRecycler.adapter = cartAdapter

        // Swiping a cart item away removes it from the cart
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // bindingAdapterPosition can be -1 while the adapter is updating, and getOrNull
                // then yields null; rows that are not CatalogItem, such as separators and spacers,
                // are also skipped.
                val product = cartAdapter.items.getOrNull(viewHolder.bindingAdapterPosition) as? CatalogItem ?: return
                removeProduct(product)
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(binding.cartRecycler)

        // Vertical scrolling is turned off so vertical gestures go to the enclosing scroll layout.
        binding.recommendedRecycler.layoutManager =
            object : LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean = false
            }
        binding.recommendedRecycler.adapter = recommendedAdapter

        // Scrolls the outer layout down when the cart list grows taller, e.g. bottom going from
        // 800 to 950; oldBottom of 0 means the first layout and is ignored, and nothing happens
        // while recommendations are hidden.
        binding.cartRecycler.addOnLayoutChangeListener { _, left, _, _, bottom, _, _, _, oldBottom ->
            if (oldBottom < bottom && oldBottom != 0 && binding.recommendedRecycler.visibility == View.VISIBLE) {
                binding.scrollDeliveryLayout.smoothScrollTo(left, bottom, 0)
            }
        }

        binding.additionalCard.setOnClickListener {
            analyticsTracker.logEvent(AnalyticsEvent.ADDITIONAL_PRODUCT)
            presenter.onAdditionalProductsClick()
            showAdditionalDialog(false)
        }

        binding.paymentLayout.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.grayish_green)

        // Delivery levels get their own horizontal pager with a page indicator.
        setupDeliveryTermsRecycler()
    }

    private fun setupDeliveryTermsRecycler() {
        binding.deliveryTermsRecycler.run {
            adapter = deliveryTermsAdapter
            layoutManager = object : LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean = false
            }

            addItemDecoration(
                PageIndicatorItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.padding_xxxsmall),
                    isHorizontal = true
                )
            )

            // Snaps the list so one delivery-level page settles in view after each fling.
            PagerSnapHelper().attachToRecyclerView(this)
        }
    }

    private fun showAdditionalDialog(isForced: Boolean) {
        val dialog = CartAdditionalDialog.newInstance()
        dialog.show(childFragmentManager, "dialogAdditionalCart")
    }

    /**
     * mods defaults to null so the dialog starts without preset modifiers; the canonical class
     * name is passed along with the arguments, falling back to an empty string when the class has
     * none.
     */
    internal fun showCartItemDialog(
        itemId: Int,
        mods: List<CartModifier>? = null,
        isMutableItem: Boolean,
        isRecommendedProduct: Boolean = false
    ) {
        val dialog = CartItemDialog().apply {
            val itemArgs = CartItemArgs(
                itemId,
                mods,
                isMutableItem,
                null,
                isRecommendedProduct = isRecommendedProduct
            )
            arguments = CartItemDialog.createArguments(
                itemArgs,
                CartDeliveryFragment::class.java.canonicalName.orEmpty()
            )
        }
        dialog.show(childFragmentManager, "")
    }

    private fun updateDeliveryTerms(cart: Cart) {
        // The cart is turned into price levels by the formatter; showDeliveryTerms builds the same
        // list for the dialog.
        val levels = levelFormatter.levelsForCart(cart)

        // Trailing levels that the current total has not reached yet
        val applicableLevels = levels.takeLastWhile { !it.appliesTo(cart.total) }
        deliveryTermsAdapter.submitLevels(applicableLevels, cart.total)
    }

    private fun setPaymentLoading(isLoading: Boolean) {
        // Title and amount become INVISIBLE rather than GONE, so the button keeps its size while
        // the progress indicator shows.
        binding.paymentLayout.isClickable = !isLoading
        binding.paymentTitle.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        binding.paymentAmount.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        binding.paymentProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun addProduct(product: CatalogItem) {
        presenter.addProduct(product)
    }

    private fun submitOrder() {
        presenter.onPaymentClick()
    }

    override fun showClearCartDialog() {
        val dialog = ClearCartDialog.newInstance()
        // The listener is registered before the dialog is shown so its result is not missed; a
        // missing result_key reads as false and leaves the cart untouched.
        childFragmentManager.setFragmentResultListener("ru.goulash.sytyikorol.request_key", this) { _, bundle ->
            if (bundle.getBoolean("result_key")) {
                presenter.clearCart()
            }
        }
        dialog.show(childFragmentManager, "ClearCartDialog")
    }

    override fun showProducts(items: List<CartProduct>) {
        // The presenter decides whether the extras card draws attention; otherwise its normal
        // background is restored.
        if (presenter.shouldHighlightAdditional(items)) {
            binding.additionalCard.highlight()
        } else {
            binding.additionalCard.setBackgroundResource(R.drawable.bg_button_additional_products)
        }
        renderCartGroups(items)
    }

    override fun setLoading(value: Boolean) {
        binding.loadingLayout.root.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun showCart(cart: Cart) {
        // The button shows totalPrice, while the delivery levels are computed from cart.total.
        binding.paymentAmount.text = PriceFormatter.formatPrice(cart.totalPrice)

        // While the cart is being recalculated, the payment button cannot be clicked.
        setPaymentLoading(cart.isUpdating)

        // Levels are refreshed only for delivery carts; for other delivery types the adapter keeps
        // its last submitted levels.
        if (cart.deliveryType == DeliveryType.DELIVERY) {
            updateDeliveryTerms(cart)
        }
    }

    override fun openHome() {
        appRouter.navigateTo(AppScreens.home())
    }

    /**
     * Moxy receives a presenter built from the injected dependencies.
     */
    @ProvidePresenter
    fun providePresenter(): CartDeliveryPresenter = presenterProvider.get()

    override fun showRecommendedProducts(items: List<CatalogItem>) {
        // The title and the list are hidden together when there is nothing to recommend.
        binding.recommendedTitle.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
        binding.recommendedRecycler.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE
        recommendedAdapter.submitList(items)
    }

    override fun showDeliveryTerms(cart: Cart) {
        val levels = levelFormatter.levelsForCart(cart)
        PriceLevelsDialog.newInstance(levels).show(childFragmentManager, "ru.goulash.sytyikorol.DeliveryTermsDialog")
    }

    override fun updateItems(items: List<Any>, itemId: Int?) {
        // With no activity the method returns before anything is submitted, including the adapter
        // update.
        if (activity == null) return

        // Visibility changes are posted to the UI thread, while submitItems runs on the calling
        // thread; called from the main thread, runOnUiThread runs the block at once, before the
        // submit.
        requireActivity().runOnUiThread {
            if (items.isEmpty()) {
                binding.cartRecycler.makeGone()
                // An empty cart disables payment as well as hiding the list.
                binding.paymentLayout.isEnabled = false
            } else {
                binding.paymentLayout.isEnabled = true
                binding.cartRecycler.makeVisible()
            }
        }
        cartAdapter.submitItems(items)
    }

    override fun showAdditionalDialogForced() {
        // Bound to the view lifecycle, so the listener is dropped when the view is destroyed; only
        // a true success flag reloads the cart.
        childFragmentManager.setFragmentResultListener("isSuccessAdditionalKey", viewLifecycleOwner) { _, bundle ->
            if (bundle.getBoolean("isSuccessAdditionalArg")) {
                presenter.loadCart(null)
            }
        }
        showAdditionalDialog(true)
    }

    /**
     * This screen never reports a selected item.
     */
    override val selectedItemId: Int?
        get() = null

    override fun setSubmitLoading(value: Boolean) {
        binding.submitLoadingLayout.root.visibility = if (value) View.VISIBLE else View.GONE
        // Writes the same clickable flag as setPaymentLoading, so whichever of the two runs last
        // decides whether payment can be tapped.
        binding.paymentLayout.isClickable = !value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so the injected fields are set before the base
        // class's onCreate runs; without the component the lateinit fields stay unset and reading
        // them throws UninitializedPropertyAccessException.
        if (hasComponent(AddressesComponent::class.java)) {
            getComponent(AddressesComponent::class.java).inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override val layoutId: Int = R.layout.fragment_cart_delivery

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_cart_delivery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views are wired by the base screen's setupViews, then the promo screen is attached.
        showBonusesAndPromocodes()
        // Attaches click animations to the header, the scroll layout and the payment button.
        setupClickAnimations()
    }

    override fun onProductAdded(productId: Int) {
        // Refreshes only the recommended card for that product so its shown quantity matches the
        // cart.
        recommendedAdapter.refreshProductById(productId)
    }

    private fun setupClickAnimations() {
        // The animation callbacks are empty, so these calls add the visual effect and no extra
        // action.
        binding.title.applyAnimation { }
        binding.scrollDeliveryLayout.applyAnimation { }
        binding.paymentLayout.applyAnimation { }
    }

    companion object
}
