package ru.obterel.android.view.dialog

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import base.BaseDialogFragment
import base.viewBinding
import di.CatalogComponent
import extensions.hide
import extensions.show
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import model.CatalogItem
import ru.obterel.android.R
import ru.obterel.android.data.net.ApiMethods
import ru.obterel.android.databinding.DialogProductBinding
import rx.SchedulersProvider
import utils.ImageLoader
import utils.PriceFormatter
import wg.CartRepository

/**
 * The product card opened from the catalog, the search and the cart: the product as the backend
 * gives it. A product the backend does not know closes the card with a message.
 */
class CartItemDialog : BaseDialogFragment() {

    @Inject
    lateinit var api: ApiMethods

    @Inject
    lateinit var cartRepository: CartRepository

    override val layoutId: Int = R.layout.dialog_product

    private val binding by viewBinding(DialogProductBinding::bind)

    private var request: Disposable? = null

    /** The id of the product the card shows. */
    val productId: Int get() = requireArguments().getInt(ARG_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(CatalogComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.content.hide()
        request = api.getCatalogItem(productId, cartRepository.lastCart?.cityId ?: 0, resources.displayMetrics.widthPixels)
            .subscribeOn(SchedulersProvider.io())
            .observeOn(SchedulersProvider.ui())
            .subscribe(::showProduct) { e ->
                showError(e)
                dismissAllowingStateLoss()
            }
    }

    private fun showProduct(product: CatalogItem) {
        with(binding) {
            content.show()
            productTitle.text = product.title
            productDescription.text = product.description
            productWeight.text = product.weight
            productPrice.text = PriceFormatter.formatPrice(product.price)
            ImageLoader.load(productPhoto, product.imageUrl, R.drawable.ic_food_placeholder)
        }
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_ID = "ru.goulash.sytyikorol.PRODUCT.ID"
        private const val ARG_MODIFIERS = "ru.goulash.sytyikorol.PRODUCT.MODIFIERS"
        private const val ARG_CART_ITEM_ID = "ru.goulash.sytyikorol.PRODUCT.CART_ITEM_ID"
        private const val ARG_EDIT = "ru.goulash.sytyikorol.PRODUCT.EDIT"
        private const val ARG_FROM_SCREEN = "ru.goulash.sytyikorol.PRODUCT.FROM_SCREEN"
        private const val ARG_CAN_ADD_COMPLEMENT = "ru.goulash.sytyikorol.PRODUCT.CAN_ADD_COMPLEMENT"

        /**
         * The card of product id: modifiers and cartItemId name a cart line to edit, fromScreen
         * the screen it is opened from.
         */
        fun newArguments(
            id: Int,
            modifiers: IntArray?,
            cartItemId: Int?,
            isEdit: Boolean,
            fromScreen: String,
            canAddComplement: Boolean
        ): Bundle = bundleOf(
            ARG_ID to id,
            ARG_MODIFIERS to modifiers,
            ARG_CART_ITEM_ID to cartItemId,
            ARG_EDIT to isEdit,
            ARG_FROM_SCREEN to fromScreen,
            ARG_CAN_ADD_COMPLEMENT to canAddComplement
        )
    }
}
