/*
 * Shows one product of a set in a dialog. create packs the product's title, description, weight
 * and a single image into the arguments bundle, so the dialog can be rebuilt from its arguments
 * alone. onViewCreated reads them back and fills the bound views.
 */
package setproduct

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import base.BaseDialogFragment
import base.viewBinding
import model.CatalogItem
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogSetProductBinding
import utils.ImageLoader

/** A product of a set: its photo, title, weight and description. */
class DialogSetProduct : BaseDialogFragment() {

    override val layoutId: Int = R.layout.dialog_set_product

    private val binding by viewBinding(DialogSetProductBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        binding.setProductTitle.text = args.getString(ARG_TITLE)
        // Weight and description go on separate lines, and a missing one is dropped: weight "300
        // g" with no description gives just "300 g".
        binding.setProductDescription.text = listOfNotNull(args.getString(ARG_WEIGHT), args.getString(ARG_DESCRIPTION)).joinToString("\n")
        ImageLoader.load(binding.setProductPhoto, args.getString(ARG_IMAGE), R.drawable.ic_food_placeholder)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_WEIGHT = "weight"
        private const val ARG_IMAGE = "image"

        /**
         * The first photo wins; imageUrl is used only when photos is null or empty.
         */
        fun create(product: CatalogItem.Product) = DialogSetProduct().apply {
            arguments = bundleOf(
                ARG_TITLE to product.title,
                ARG_DESCRIPTION to product.description,
                ARG_WEIGHT to product.weight,
                ARG_IMAGE to (product.photos?.firstOrNull() ?: product.imageUrl)
            )
        }
    }
}
