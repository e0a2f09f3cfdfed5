/*
 * Lists pages as tappable cards, each with a title and an image.
 */
package pages

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.Page
import ru.obterel.android.R
import ru.obterel.android.databinding.ItemPageBinding
import utils.ImageLoader

/**
 * The banners of the home screen, in a row; a tap opens the banner's page.
 */
class CategoryAdapter(private var pages: List<Page>) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * Receives the id of the tapped page.
     */
    interface OnPageClickListener {
        fun onPageClick(pageId: Int)
    }

    /**
     * Until a listener is set, taps do nothing.
     */
    private var listener: OnPageClickListener? = null

    /**
     * The listener can be set after binding, since each tap reads it only when the tap happens.
     */
    fun setOnPageClickListener(listener: OnPageClickListener) {
        this.listener = listener
    }

    /**
     * Replaces the whole list.
     */
    fun setPages(pages: List<Page>) {
        this.pages = pages
        // Every item is rebound, with no item animations.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pages.size

    /**
     * attachToParent is false because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val page = pages[position]
        holder.binding.pageTitle.text = page.title
        // The placeholder shows while the image loads or when it is missing.
        ImageLoader.load(holder.binding.pageImage, page.imageUrl, R.drawable.ic_food_placeholder)
        // The click captures this page's id, so a recycled holder rebinds it with the new page's
        // id.
        holder.binding.root.setOnClickListener { listener?.onPageClick(page.id) }
    }

    class ViewHolder(val binding: ItemPageBinding) : RecyclerView.ViewHolder(binding.root)
}
