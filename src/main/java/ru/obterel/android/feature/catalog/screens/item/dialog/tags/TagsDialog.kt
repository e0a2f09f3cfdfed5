/*
 * Shows a product's tag titles in a dialog, one per line. newInstance keeps only the titles, as a
 * string array list argument.
 */
package ru.obterel.android.feature.catalog.screens.item.dialog.tags

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import base.BaseDialogFragment
import base.viewBinding
import model.CatalogItem
import ru.obterel.android.R
import ru.obterel.android.databinding.DialogTagsBinding

/** All the tags of a product. */
class TagsDialog : BaseDialogFragment() {

    override val layoutId: Int = R.layout.dialog_tags

    private val binding by viewBinding(DialogTagsBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives an empty text. Titles ["Spicy", "New"] show as two lines.
        binding.tagsText.text = requireArguments().getStringArrayList(ARG_TAGS).orEmpty().joinToString("\n")
    }

    companion object {
        private const val ARG_TAGS = "tags"

        fun newInstance(items: List<CatalogItem.Tag>) = TagsDialog().apply {
            // The titles are copied into an ArrayList, which getStringArrayList reads back under
            // ARG_TAGS.
            arguments = bundleOf(ARG_TAGS to ArrayList(items.map { it.title }))
        }
    }
}
