/*
 * Pages through a product's photo URLs. Each page is a center-cropped image loaded by ImageLoader,
 * with the food placeholder. setPhotos replaces the list and redraws every page.
 */
package adapters

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import utils.ImageLoader

/** A product's photos, one a page. */
class PhotosAdapter : RecyclerView.Adapter<PhotosAdapter.Holder>() {

    private var photos: List<String> = emptyList()

    fun setPhotos(photos: List<String>) {
        this.photos = photos
        notifyDataSetChanged()
    }

    override fun getItemCount() = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        // The image matches its parent in both directions, because a pager page has to fill the
        // pager.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        ImageLoader.load(holder.image, photos[position], R.drawable.ic_food_placeholder)
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
