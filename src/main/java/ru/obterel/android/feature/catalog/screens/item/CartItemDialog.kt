/*
 * Shows one catalog item in a dialog and lets the user pick modifiers, exclude ingredients and
 * change the count in the cart, acting as the Moxy view for CartItemPresenter. The presenter is
 * built from the Bundle written by createArguments and calls back into the CartItemView methods,
 * such as showProduct, showComments and showCart. Those methods fill the bound layout through
 * small show helpers that hide a block whenever its data is empty. User actions go back to the
 * presenter or to the two routers. The setup methods run once per view in onViewCreated, and the
 * adapters are created lazily on first use.
 */
package ru.obterel.android.feature.catalog.screens.item

import app.catalog.modifiers.ModifierGroupAdapter
import adapters.PhotosAdapter
import adapters.SetProductsAdapter
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.view.View
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import android.widget.Toast
import credentials.CredentialStore
import base.BaseCatalogDialog
import model.Cart
import modifiers.CartModifier
import model.CatalogItem
import catalog.ComboModifier
import catalog.Comment
import com.skydoves.balloon.balloon
import app.pageindicator.PageIndicatorDecoration
import decorations.SpacingItemDecoration
import base.viewBinding
import di.AddressesComponent
import utils.DpUtils
import iteminfo.CartItemInfo
import iteminfo.RatingModel
import javax.inject.Inject
import javax.inject.Provider
import kh.CartItemView
import modifiers.ModifierGroup
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.databinding.DialogCartItemBinding
import ru.obterel.android.feature.cart.delivery.CartDeliveryFragment
import ru.obterel.android.view.dialog.SearchDishDialog
import ru.obterel.android.presenter.CartItemPresenter
import ru.obterel.android.feature.catalog.screens.item.dialog.tags.TagsDialog
import ru.obterel.android.view.component.design_system.GoulashNutrientsAndConsistView
import ru.obterel.android.view.component.design_system.GoulashReplacementModifier
import ru.obterel.android.view.component.tooltip.RatingCatalogItemLayout
import setproduct.DialogSetProduct
import tagviews.IngredientCheckboxFactory
import ui.tagicons.TagIconsFactory
import tooltip.DiscountBalloonView
import tooltip.RatingBalloonView
import tooltip.RatingDetailsBalloonView
import analytics.AnalyticsEvent
import java.text.DecimalFormat

/**
 * Every show helper either fills a block and shows it, or hides it, so a repeated call with new
 * data replaces the old state and does not add to it.
 */
class CartItemDialog : BaseCatalogDialog(), CartItemView {

    /**
     * Used only to open the cart once a credential token exists; the login screen, combo modifiers
     * and result listener go through appRouter.
     */
    @Inject
    lateinit var router: Router

    @Inject
    lateinit var credentialStore: CredentialStore

    @Inject
    lateinit var appCache: AppCache

    @Inject
    lateinit var appRouter: Router

    /**
     * Read only in providePresenter, so it must be injected before the superclass can ask for a
     * presenter.
     */
    @Inject
    lateinit var presenterProvider: Provider<CartItemPresenter>

    /**
     * Set by Moxy with the instance returned from providePresenter; the lazy adapter and every
     * view callback read it.
     */
    @InjectPresenter
    lateinit var presenter: CartItemPresenter

    override val dialogOffset = 30

    override fun getLayoutResId(): Int? = R.layout.dialog_cart_item

    /**
     * Valid only while the view exists, so the show methods must not run after the view is
     * destroyed.
     */
    private val binding: DialogCartItemBinding by viewBinding(DialogCartItemBinding::bind)

    /**
     * Shared by setupPhotos, which attaches it, and by showPhotos and showModifier, which replace
     * its photos.
     */
    private val photosAdapter by lazy {
        PhotosAdapter()
    }

    /**
     * Each tapped set product goes to showSetProductDialog, which opens its own dialog.
     */
    private val productsAdapter by lazy {
        SetProductsAdapter(::showSetProductDialog)
    }

    /**
     * Built on first access, which is setupModifiersRecycler in onViewCreated, so the column count
     * and presenter.isAvailable() are read once then and are not refreshed later.
     */
    private val modifiersAdapter by lazy {
        ModifierGroupAdapter(
            countModifiersInRow = calculateSpanCount(),
            isMutableItem = presenter.isAvailable(),
            onEvent = presenter::updateModifier,
            onClick = presenter::onModifierClick
        )
    }

    /**
     * The three balloons are created lazily by the balloon delegate and shown on demand from the
     * click listeners or from showRating.
     */
    private val discountBalloon by balloon<DiscountBalloonView>()
    private val ratingBalloon by balloon<RatingBalloonView>()
    private val ratingDetailsBalloon by balloon<RatingDetailsBalloonView>()

    /** The id of the product the card shows. */
    val productId: Int get() = requireArguments().getParcelable<CartItemInfo>(EXTRA_INFO)?.dishId ?: 0

    /**
     * True when the parent is either CartDeliveryFragment class; lazy, so it is checked once, and
     * it then hides the "to cart" button and skips its listener.
     */
    private val isFromCartDelivery by lazy {
        parentFragment is CartDeliveryFragment || parentFragment is ru.obterel.android.view.fragment.CartDeliveryFragment
    }

    /**
     * Установка презентера
     */
    @ProvidePresenter
    fun providePresenter(): CartItemPresenter {
        // Moxy calls this instead of constructing the presenter; a dialog with no arguments gets a
        // presenter with no info set.
        val presenter = presenterProvider.get()
        // A missing or wrongly typed EXTRA_INFO is passed as null because of the as? cast, and a
        // missing EXTRA_FROM_SCREEN is passed as null too.
        arguments?.let { bundle ->
            presenter.setInfo(
                info = bundle.getParcelable<Parcelable>(EXTRA_INFO) as? CartItemInfo,
                fromScreenName = bundle.getString(EXTRA_FROM_SCREEN),
            )
        }
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so that presenterProvider is set before anything
        // in the superclass's onCreate can reach providePresenter.
        getComponent(AddressesComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lists and listeners are wired here, once per view, before any show call can fill
        // them.
        setupModifiersRecycler()
        setupPhotos()
        setupProductsRecycler()
        setupClickListeners()
    }

    override fun showProduct(catalogItemModel: CatalogItem) {
        // A non-null product overrides the item's own description, weight and photos. For example,
        // a null product.description falls back to catalogItemModel.description, and if both are
        // null the result is "", which hides the block.
        val product = catalogItemModel.product

        showTitle(catalogItemModel.title)
        showDescription(
            description = (product?.description ?: catalogItemModel.description).orEmpty(),
        )
        showWeight(
            weight = (product?.weight ?: catalogItemModel.weight).orEmpty(),
        )
        showPhotos(
            photos = (product?.photos ?: catalogItemModel.photos).orEmpty(),
        )
        bindCartControls(catalogItemModel)
        showNutrients(
            model = catalogItemModel.toCatalogNutrientsModel(),
        )
        showCollection(catalogItemModel)
        showItemDetails(catalogItemModel)
        // The discount goes through toInt before display, so any value that converts to 0 hides
        // the label the same way as null.
        showDiscount(catalogItemModel.discount?.toInt())
        // Tags and rating are refreshed only for an available item; otherwise those blocks keep
        // whatever state they already had.
        if (presenter.isAvailable()) {
            showTags(catalogItemModel.tags)
            showRating(catalogItemModel.toRatingModel())
        }
    }

    /**
     * Replaces only the description, weight, photos and nutrients with the modifier's values,
     * leaving title, price, tags and rating as they were. An empty photo list keeps the previous
     * photos, because showPhotos ignores empty lists.
     */
    override fun showModifier(modifier: CatalogItem.Modifier) {
        showDescription(modifier.description.orEmpty())
        showWeight(modifier.weight.orEmpty())
        showPhotos(modifier.photos.orEmpty())
        showNutrients(modifier.toNutrientsModel())
    }

    override fun setLoading(value: Boolean) {
        binding.cartButton.setLoading(value)

        // The loading overlay and the cart button's own loading state always change together.
        binding.loadingLayout.root.visibility = if (value) View.VISIBLE else View.GONE
    }

    override fun setCartVisible(value: Boolean) {
        // The stub and the toCart block are kept mutually exclusive: when one is visible the other
        // is gone.
        binding.stubLayout.root.visibility = if (value) View.VISIBLE else View.GONE
        binding.toCartLayout.visibility = if (value) View.GONE else View.VISIBLE
    }

    override fun showCart(cart: Cart) {
        // The floating cart button appears only when the cart has items and the dialog was not
        // opened from cart delivery; in every other case its container is hidden.
        if (cart.items.isNotEmpty() && !isFromCartDelivery) {
            binding.cntrBtnToCart.visibility = View.VISIBLE
            with(binding.btnToCart) {
                isLoading = cart.isUpdating

                // Sums the total of every cart line and rounds it with no decimals. For example,
                // 450.0 + 299.5 = 749.5, which is shown as "750" because %f rounds half up.
                val total = cart.items.fold(0.0) { acc, item -> acc + item.total }
                count = "%.0f".format(total)
            }
        } else {
            binding.cntrBtnToCart.visibility = View.GONE
        }
    }

    override fun showCartButton(model: CatalogItem) {
        with(binding.cartButton) {
            // Dragon and service items keep the appearance set by showDragonItem or
            // showServiceItem in updateCartButton; these early returns stop a direct presenter
            // call from overwriting it.
            if (presenter.isDragonItem()) {
                return
            }

            if (presenter.isServiceItem()) {
                return
            }
            setup(
                discount = model.discountPrice,
                price = model.price,
                isAvailable = model.isAvailable
            )
            count = model.count
        }
    }

    /**
     * The replacement group and the list groups are shown separately: the first as a single choice
     * row, the rest in the modifier list.
     */
    override fun showItemDetails(itemModel: CatalogItem) {
        showReplacementModifier(itemModel.replacementModifier)
        showModifierGroups(itemModel.modifierGroups)
    }

    override fun showComments(comments: List<Comment>) =
        with(binding.excludeIngredients) {
            // IngredientCheckboxFactory needs the real width of the block. The checkboxes are
            // built now only if the block is laid out with no layout pending; otherwise the build
            // waits for the next layout pass.
            if (isLaidOut && isLayoutRequested.not()) {
                // The container is cleared first, so repeated calls replace the checkboxes instead
                // of appending to them.
                binding.excludeIngredientsContainer.removeAllViews()

                val currentList = presenter.getAdded()

                val isAvailable = presenter.isAvailable()

                val checkboxFactory = IngredientCheckboxFactory(requireContext(), this.width)
                for (comment in comments) {
                    val checkBox = checkboxFactory.create(comment.title)
                    checkBox.isEnabled = isAvailable
                    checkBox.isChecked = comment.isChecked
                    checkBox.tag = comment.id
                    checkBox.setOnClickListener { presenter.onCommentClick(comment) }
                    binding.excludeIngredientsContainer.addView(checkBox)
                }
                // The badge counts presenter.getAdded(), not the number of checked comments.
                binding.excludeIngredients.count = currentList.size
            } else {
                // Ширина ещё не известна, поэтому ждём окончания layout
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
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
                        // The listener removes itself on its first call, so the deferred build
                        // runs once per showComments call, using the width just laid out.
                        view.removeOnLayoutChangeListener(this)

                        binding.excludeIngredientsContainer.removeAllViews()

                        val currentList = presenter.getAdded()

                        val isAvailable = presenter.isAvailable()

                        val checkboxFactory = IngredientCheckboxFactory(requireContext(), view.width)
                        for (comment in comments) {
                            val checkBox = checkboxFactory.create(comment.title)
                            checkBox.isEnabled = isAvailable
                            checkBox.isChecked = comment.isChecked
                            checkBox.tag = comment.id
                            checkBox.setOnClickListener { presenter.onCommentClick(comment) }
                            binding.excludeIngredientsContainer.addView(checkBox)
                        }
                        binding.excludeIngredients.count = currentList.size
                    }
                })
            }

            // Visibility is set right away, even when the checkboxes are built only after layout;
            // an empty list hides the block.
            this@CartItemDialog.binding.excludeIngredients.isGone = comments.isEmpty()
        }

    override fun showComboModifiers(models: List<ComboModifier>, groupTitle: String) {
        // The listener is registered before navigating so that the combo screen's result has a
        // receiver. Any result that is not a Pair of ComboModifier and ModifierAction.Type is
        // ignored.
        appRouter.setResultListener("selected_combo_modifier") { data ->
            val (modifier, type) = data as? Pair<*, *> ?: return@setResultListener
            val combo = modifier as? ComboModifier ?: return@setResultListener
            val action = type as? CartItemPresenter.ModifierAction.Type ?: return@setResultListener
            // Combo choices go through the same updateModifier path as the inline modifiers, with
            // the combo's parentId as itemId.
            presenter.updateModifier(
                action = CartItemPresenter.ModifierAction(
                    itemId = combo.parentId,
                    modifierId = combo.modifierId,
                    type = action
                )
            )
        }
        appRouter.navigateTo(AppScreens.comboModifiers(models, groupTitle))
    }

    override fun showSetProductDialog(model: CatalogItem.Product) {
        // Shown in childFragmentManager, so the set product dialog belongs to this dialog's
        // fragment manager.
        DialogSetProduct.create(
            product = model,
        )
            .apply { isCancelable = true }
            .show(childFragmentManager, "DialogSetProduct")
    }

    override fun scrollToReplacementModifier() {
        // Scrolls only when the replacement row is shown, moving to its top over 500 ms.
        if (binding.replacementModifier.isVisible) {
            val top = binding.replacementModifier.top
            binding.scrollView.smoothScrollTo(0, top, 500)
        }
    }

    override fun showModifierError(id: Int, isError: Boolean) {
        modifiersAdapter.markCategoryError(id, isError)
    }

    override fun showModifierGroupError(message: Int, title: String) {
        // message is a string resource with one format argument, which is filled with the group
        // title.
        Toast.makeText(requireContext(), getString(message, title), Toast.LENGTH_LONG).show()
    }

    override fun showMinSelection(groupId: Int, missing: Int) {
        // missing both chooses the plural form and fills the number, so missing = 2 gives the form
        // for 2 with "2" in the text.
        val text = resources.getQuantityString(R.plurals.modifier_min_selection, missing, missing)
        Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
    }

    /**
     * Подсчитывает количество колонок в списке модификаторов.
     * Для узких экранов колонок меньше
     */
    private fun calculateSpanCount(): Int {
        // A screen no wider than dpToPx(320) gets 2 columns, any wider screen 3; if dpToPx(320)
        // returns 640, a 720 px screen gets 3.
        val screenWidth = resources.displayMetrics.widthPixels
        val narrowScreenWidth = DpUtils.dpToPx(320)
        return if (screenWidth <= narrowScreenWidth) 2 else 3
    }

    /**
     * Если есть скидка, то отображаем на экране
     */
    private fun showDiscount(discount: Int?) =
        with(binding.itemDiscount) {
            // Both null and 0 mean there is no discount, and the label is hidden.
            if (discount == null || discount == 0) {
                DpUtils.hide(this)
            } else {
                // The number is negated and placed after the discount label, so a discount of 15
                // appears as the label followed by " -15".
                val discountSpan = SpannableStringBuilder()
                    .append(getString(R.string.discount))
                    .append(" ${-discount}")
                setText(discountSpan)
                DpUtils.show(this)
            }
        }

    /**
     * Берет список модификаторов и отображет
     */
    private fun showModifierGroups(groups: List<ModifierGroup>) {
        // An empty list hides the whole modifier list instead of showing an empty one.
        if (groups.isEmpty()) {
            DpUtils.hide(binding.complimentModifiersRecycler)
        } else {
            DpUtils.show(binding.complimentModifiersRecycler)
            modifiersAdapter.updateItems(groups)
        }
    }

    /**
     * Берет список замены значения и отображет
     */
    private fun showReplacementModifier(replacementModifierGroup: ModifierGroup?) {
        // A null group hides the row; otherwise the row is rebuilt from scratch on every call.
        with(binding.replacementModifier) {
            if (replacementModifierGroup != null) {
                visibility = View.VISIBLE
                removeAllViews()
                // The old listener is cleared before the items are replaced, so the previous
                // group's listener cannot fire while the row is rebuilt.
                setOnChangeCheckedListener(null)

                val items = replacementModifierGroup.modifiers.map { modifier ->
                    GoulashReplacementModifier.Item(
                        id = modifier.id,
                        title = modifier.name,
                        price = formatPrice(modifier.price),
                    )
                }

                // The last selected modifier wins, so selections [false, true, true] give index 2;
                // with none selected the index is -1.
                val selectedIndex = replacementModifierGroup.modifiers.indexOfLast { it.isSelected }
                setItems(
                    items = items,
                    selectedIndex = selectedIndex
                )

                // An unavailable item gets a disabled row with no listener, because the earlier
                // listener was already cleared above.
                if (presenter.isAvailable().not()) {
                    isEnabled = false
                } else {
                    // Each change sends an ADD action for the replacement group, passing the
                    // selected index and the group id.
                    setOnChangeCheckedListener { _: Int, index: Int ->
                        val type = CartItemPresenter.ModifierAction.Type.ADD
                        val action = CartItemPresenter.ModifierAction(
                            itemId = index,
                            modifierId = replacementModifierGroup.id,
                            type = type
                        )
                        presenter.updateModifier(action)
                    }
                }
            } else {
                DpUtils.hide(this)
            }
        }
    }

    /**
     * Берет теги позиции и отображает
     */
    private fun showTags(modelTags: List<CatalogItem.Tag>) =
        with(binding.ratingTagsLayout) {
            // Tags with an empty title are dropped before the empty check, so a list of only empty
            // titles hides the tag block.
            val tags = modelTags
                .filter { it.title.isNotEmpty() }
                .map { it.title }
            if (tags.isEmpty()) {
                DpUtils.hide(this.tagsLayout)
                // Блок скрывается, если в нём не осталось видимых элементов
                this.root.visibility = if (this.root.children.any { it.isVisible }) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                // The old icons are removed so that a repeated call does not stack icons;
                // TagIconsFactory is given a limit of 4.
                this.tagsLayout.removeAllViews()

                val tagIcons = TagIconsFactory(requireContext()).create(tags, maxIcons = 4)
                for (tagIcon in tagIcons) {
                    this.tagsLayout.addView(tagIcon)
                }

                this.tagsLayout.setOnClickListener {
                    analytics.track(AnalyticsEvent.ITEM_TAGS)
                    showTagsDialog()
                }
                DpUtils.show(this.tagsLayout)
                DpUtils.show(this.root)
            }
        }

    /**
     * Берет наименование
     */
    private fun showTitle(title: String) {
        binding.itemTitle.text = title
    }

    /**
     * Берет описание и отображает
     */
    private fun showDescription(description: String) {
        // An empty description hides the text view instead of leaving an empty gap.
        if (description.isEmpty()) {
            DpUtils.hide(binding.catalogContent)
        } else {
            DpUtils.show(binding.catalogContent)
            binding.catalogContent.text = description
        }
    }

    /**
     * Берет воеса и отображает
     */
    private fun showWeight(weight: String) {
        // A blank weight such as "  " is hidden the same way as an empty one.
        if (!weight.isNullOrBlank()) {
            binding.itemWeight.text = weight
            DpUtils.show(binding.itemWeight)
        } else {
            DpUtils.hide(binding.itemWeight)
        }
    }

    /**
     * Берет фотки и отображает
     */
    private fun showPhotos(photos: List<String>) {
        // An empty list does nothing, so the photos already shown stay, and a new list starts from
        // the first photo.
        if (photos.isNotEmpty()) {
            photosAdapter.setPhotos(photos)
            binding.photosRecycler.scrollToPosition(0)
        }
    }

    /**
     * Аккордеон состав
     */
    private fun showNutrients(model: GoulashNutrientsAndConsistView.Model) {
        // The title is one of three string resources, chosen by whether nutrients, composition or
        // both are present; with neither the title is null.
        val title: String? = when {
            model.isNutrientsEmpty().not() && model.consist.isEmpty() -> getString(2131821475)
            model.consist.isNotEmpty() && model.isNutrientsEmpty() -> getString(2131821485)
            model.isNutrientsEmpty().not() && model.consist.isNotEmpty() -> getString(2131821476)
            else -> null
        }

        // A null title means there is nothing to show, so the whole accordion is hidden.
        if (title.isNullOrEmpty()) {
            DpUtils.hide(binding.nutrientsConsistLayout)
        } else {
            binding.nutrientsConsistLayout.setTitle(title)
            binding.nutrientsConsist.setModel(model)

            DpUtils.show(binding.nutrientsConsistLayout)
        }
    }

    /**
     * Показывает ленту продуктов набора, если они есть
     */
    private fun showCollection(catalogItemModel: CatalogItem) {
        // Both null and an empty list hide the set products block.
        val products = catalogItemModel.includedProducts
        if (!products.isNullOrEmpty()) {
            binding.includedProductsLayout.visibility = View.VISIBLE
            productsAdapter.setProducts(products)
        } else {
            binding.includedProductsLayout.visibility = View.GONE
        }
    }

    /**
     * Берет рейтинг и отображает
     */
    private fun showRating(model: RatingModel) =
        with(binding.ratingTagsLayout) {
            // Guarded here as well as in showProduct, so an unavailable item always hides the
            // whole rating and tag block.
            if (presenter.isAvailable().not()) {
                DpUtils.hide(this.root)
                return@with
            }

            // A value of -1 or fewer than one rating counts as unrated, and the "new product"
            // label replaces the score.
            if (model.value == -1f || model.count < 1) {
                DpUtils.hide(this.ratingLayout)
                DpUtils.show(this.newProduct)
            } else {
                DpUtils.hide(this.newProduct)
                // Uses the default locale, so 4.25 is shown as "4.3" or "4,3" depending on that
                // locale.
                this.ratingValue.text = String.format("%.1f", model.value)
                this.ratingCount.text = resources.getQuantityString(R.plurals.rating_times, model.count, model.count)

                // Если есть все оценки, то показываем более подробную информацию о рейтинге
                if (model.list.size == 5) {
                    showRatingLayout(model)
                    this.ratingLayout.setOnClickListener { view ->
                        ratingDetailsBalloon.showAlignBottom(view)
                    }
                } else {
                    this.ratingLayout.setOnClickListener(null)
                }
                DpUtils.show(this.ratingLayout)
            }
            DpUtils.show(this.root)
        }

    /**
     * Берет рейтинг и отображает более подробно
     */
    private fun showRatingLayout(model: RatingModel) {
        // Fills the content of the lazily created details balloon with the count and score list;
        // the cross button dismisses it.
        with(ratingDetailsBalloon.getContentView()) {
            val view = findViewById<RatingCatalogItemLayout>(R.id.view_rating)
            view.setScore(RatingCatalogItemLayout.Score(model.count, model.list))
            view.setOnCrossClickListener { ratingDetailsBalloon.dismiss() }
        }
    }

    /**
     * Без авторизации открывает вход, иначе переходит в корзину
     */
    private fun addToCart() {
        // With no stored token, the login screen is opened with this class's canonical name (or ""
        // if it has none); with a token, router opens the cart.
        if (credentialStore.token == null) {
            appRouter.navigateTo(
                AppScreens.login(
                    "cart",
                    true,
                    false,
                    CartItemDialog::class.java.canonicalName ?: "",
                ),
            )
        } else {
            router.navigateTo(AppScreens.cart())
        }
    }

    /**
     * Настройка ленты продуктов набора
     */
    private fun setupProductsRecycler() = with(binding.includedProductsRecycler) {
        // Horizontal set product list with a fixed gap from R.dimen.spacing_huge between cards.
        adapter = productsAdapter
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        addItemDecoration(
            SpacingItemDecoration(
                spaceSize = resources.getDimensionPixelOffset(R.dimen.spacing_huge),
            )
        )
    }

    /**
     * Открывает карточку позиции в отдельном диалоге
     */
    private fun openProductDialog(
        product: CatalogItem,
    ) {
        // Opens a nested card for a service item, always marked available, carrying the item's
        // modifiers and this presenter's added list. Its fromScreen is SearchDishDialog's
        // canonical name, not this dialog's.
        val dialog = CartItemDialog()
        val info = CartItemInfo(
            dishId = product.id,
            modifiers = product.modifiers.map { modifier ->
                CartModifier(modifier.id)
            },
            isAvailable = true,
            added = presenter.getAdded(),
            replacement = false,
        )
        dialog.arguments = createArguments(info, SearchDishDialog::class.java.canonicalName ?: "")
        dialog.show(childFragmentManager, "")
    }

    /**
     * Настройка ленты фотографий
     */
    private fun setupPhotos() = with(binding.photosRecycler) {
        // PagerSnapHelper makes each swipe settle on a single photo, and the decoration draws the
        // page indicator.
        PagerSnapHelper().attachToRecyclerView(this)
        adapter = photosAdapter
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        addItemDecoration(PageIndicatorDecoration(requireContext()))
        // Reports one analytics event each time the user starts dragging the photos.
        setupSwipe {
            analytics.track(AnalyticsEvent.ITEM_SWIPE_PHOTOS)
        }
    }

    /**
     * Слушатель нажатий
     */
    private fun setupClickListeners() {
        binding.stubLayout.stubButton.setOnClickListener {
            presenter.onStubButtonClick()
        }

        binding.ratingTagsLayout.newProduct.setOnClickListener {
            analytics.track(AnalyticsEvent.ITEM_RATING)
            ratingBalloon.showAlignBottom(it)
        }

        binding.itemDiscount.setOnClickListener {
            analytics.track(AnalyticsEvent.ITEM_DISCOUNT)
            discountBalloon.showAlignTop(it)
        }

        binding.itemWeight.setOnClickListener {
            analytics.track(AnalyticsEvent.ITEM_WEIGHT)
            scrollToNutrients()
        }

        binding.nutrientsConsistLayout.setOnBarClickListener {
            analytics.track(AnalyticsEvent.ITEM_NUTRIENTS)
        }

        binding.excludeIngredients.setOnBarClickListener {
            analytics.track(AnalyticsEvent.ITEM_EXCLUDE_INGRIDIENTS)
        }

        // No listener is set when the dialog was opened from cart delivery; showCart keeps the
        // button hidden in that case.
        if (isFromCartDelivery.not()) {
            binding.btnToCart.setOnClickListener { addToCart() }
        }
    }

    /**
     * Сообщает о начале перелистывания фото пользователем
     */
    private fun RecyclerView.setupSwipe(onSwipe: () -> Unit) {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fires when dragging starts, so one gesture produces one event however many pages
                // it passes.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onSwipe()
                }
            }
        })
    }

    private fun showTagsDialog() {
        val items = presenter.getTagsData()
        val dialog = TagsDialog.newInstance(items)
        // Shown in childFragmentManager with the tags data the presenter returns.
        dialog.show(childFragmentManager, "TagsDialog.TAG")
    }

    /**
     * Скролит к анкордеону состав
     */
    private fun scrollToNutrients() {
        val nestedScrollView = binding.scrollView

        // Only a visible accordion is expanded and scrolled to, over 500 ms, at its x and y
        // position.
        if (binding.nutrientsConsistLayout.isVisible) {
            binding.nutrientsConsistLayout.expand()
            nestedScrollView.smoothScrollTo(
                binding.nutrientsConsistLayout.x.toInt(),
                binding.nutrientsConsistLayout.y.toInt(),
                500
            )
        }
    }

    /**
     * Настройка списков
     */
    private fun setupModifiersRecycler() = with(binding.complimentModifiersRecycler) {
        // Nested scrolling is off so the outer scroll view does the scrolling, and the list keeps
        // up to 4 off-screen item views.
        isNestedScrollingEnabled = false
        layoutManager = LinearLayoutManager(requireContext())
        adapter = modifiersAdapter
        setItemViewCacheSize(4)
    }

    private fun bindCartControls(item: CatalogItem) {
        // Listeners are bound before the appearance is updated, each choosing between the dragon,
        // service and normal item cases.
        bindCartButton(item)
        updateCartButton(item)
    }

    private fun updateCartButton(item: CatalogItem) = with(binding.cartButton) {
        // Service is checked before dragon here, while bindCartButton checks dragon first, so an
        // item matching both is shown as a service item but gets the dragon listeners.
        when {
            presenter.isServiceItem() -> showServiceItem()
            presenter.isDragonItem() -> showDragonItem()
            else -> showCartButton(item)
        }
    }

    private fun bindCartButton(item: CatalogItem) {
        // A dragon item has both listeners cleared, a service item opens a nested card on tap, and
        // a normal item changes the count through the presenter.
        if (presenter.isDragonItem()) {
            binding.cartButton.setOnClickListener(null)
            binding.cartButton.setOnCountChangeListener(null)
        } else if (presenter.isServiceItem()) {
            binding.cartButton.setOnClickListener { openProductDialog(item) }
        } else {
            binding.cartButton.setOnCountChangeListener { isIncrement ->
                if (isIncrement) {
                    presenter.increaseCount()
                } else {
                    presenter.decreaseCount()
                }
            }
        }
    }

    /**
     * The ten arguments are positional, so their order must match the constructor of
     * GoulashNutrientsAndConsistView.Model; toCatalogNutrientsModel relies on the same order.
     */
    private fun CatalogItem.Modifier.toNutrientsModel() = GoulashNutrientsAndConsistView.Model(
        fats,
        proteins,
        energy,
        carbohydrates,
        fatsTotal,
        proteinsTotal,
        energyTotal,
        carbohydratesTotal,
        consist,
        weight
    )

    private fun CatalogItem.toCatalogNutrientsModel() = GoulashNutrientsAndConsistView.Model(
        fats,
        proteins,
        energy,
        carbohydrates,
        fatsTotal,
        proteinsTotal,
        energyTotal,
        carbohydratesTotal,
        consist,
        weight
    )

    /**
     * The arguments are positional, so their order must match the RatingModel constructor that
     * showRating reads.
     */
    private fun CatalogItem.toRatingModel() = RatingModel(rating, ratingScores, ratingCount)

    /**
     * Formats the price with the DecimalFormat pattern and adds a space and the ruble sign after
     * it.
     */
    private fun formatPrice(price: Double): String = "${DecimalFormat("#;").format(price)} ₽"

    companion object {
        /**
         * The two keys tie the Bundle built by createArguments to the reads in providePresenter;
         * changing one side only would leave the presenter without info.
         */
        private const val EXTRA_INFO = "ru.goulash.sytyikorol.INFO"
        private const val EXTRA_FROM_SCREEN = "ru.goulash.sytyikorol.FROM_SCREEN"

        /**
         * The Bundle read by providePresenter: fromScreen under EXTRA_FROM_SCREEN and info under
         * EXTRA_INFO.
         */
        fun createArguments(info: CartItemInfo, fromScreen: String) = Bundle().apply {
            putString(EXTRA_FROM_SCREEN, fromScreen)
            putParcelable(EXTRA_INFO, info)
        }

        /**
         * The card of product id, as the catalog, the search and the cart open it: modifiers are
         * those chosen for it; a card opened to edit a cart line cannot change the cart.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newArguments(
            id: Int,
            modifiers: IntArray?,
            cartItemId: Int?,
            isEdit: Boolean,
            fromScreen: String,
            canAddComplement: Boolean
        ) = createArguments(CartItemInfo(id, modifiers?.map { CartModifier(it) }.orEmpty(), !isEdit), fromScreen)
    }
}
