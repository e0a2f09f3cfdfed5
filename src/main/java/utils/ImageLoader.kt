package utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import java.text.DecimalFormat

/**
 * Loads pictures into views with Glide, and writes the counts shown beside them.
 */
object ImageLoader {

    fun loadImage(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    fun load(view: ImageView, url: String?, placeholder: Int) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view)
    }

    /** A count with its unit: "2" for pieces, "0,5 кг" for a weighed product. */
    fun formatCount(quantity: Double, measureUnit: String?): String {
        val count = DecimalFormat("#.###").format(quantity)
        return if (measureUnit.isNullOrBlank()) count else "$count $measureUnit"
    }
}
