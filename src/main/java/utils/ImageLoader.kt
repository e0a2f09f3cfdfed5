/*
 * Starts Glide loads into image views, optionally with a placeholder or result callbacks, and
 * formats product quantities with an optional unit.
 */
package utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.text.DecimalFormat

/**
 * Loads pictures into views with Glide, and writes the counts shown beside them.
 */
object ImageLoader {

    fun loadImage(view: ImageView, url: String?) {
        // into cancels any earlier load into the same view, so a reused view ends up with its
        // latest url.
        Glide.with(view).load(url).into(view)
    }

    fun load(view: ImageView, url: String?, placeholder: Int) {
        // The placeholder also serves as the error image, so a failed or null url leaves it shown.
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A count with its unit: "2" for pieces, "0,5 кг" for a weighed product. */
    fun formatCount(quantity: Double, measureUnit: String?): String {
        // Up to three decimals, no trailing zeros, separator from the device locale: 2.0 gives
        // "2".
        val count = DecimalFormat("#.###").format(quantity)
        return if (measureUnit.isNullOrBlank()) count else "$count $measureUnit"
    }

    /** Loads the picture at url into the view, then tells whether it came. */
    fun loadImage(view: ImageView, url: String?, onLoaded: () -> Unit, onFailed: () -> Unit) {
        Glide.with(view)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    onFailed()
                    // Returning false lets Glide go on to set the error image as usual.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    onLoaded()
                    // Returning false lets Glide put the drawable into the view after the
                    // callback.
                    return false
                }
            })
            .into(view)
    }
}
