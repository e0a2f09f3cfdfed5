/*
 * Loads a picture into an ImageView with Glide.
 */
package gh

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads pictures from the network into views. */
object ImageLoader {
    fun loadImage(view: ImageView, url: String?) {
        // A null or blank url clears the view, so a reused view does not keep an earlier picture.
        if (url.isNullOrBlank()) view.setImageDrawable(null) else Glide.with(view).load(url).into(view)
    }
}
