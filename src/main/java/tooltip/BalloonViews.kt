/*
 * Three Balloon factories for product tooltips. Two show a fixed hint string, and the third
 * inflates a layout of rating counts. Each create call builds a new balloon tied to the given
 * lifecycle owner, which may be null.
 */
package tooltip

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.skydoves.balloon.Balloon
import ru.obterel.android.R

/** The tooltip of a product's discount. */
class DiscountBalloonView : Balloon.Factory() {
    override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon =
        Balloon.Builder(context).setText(context.getString(R.string.product_discount_hint)).setLifecycleOwner(lifecycle).build()
}

/** The tooltip of a new product, one without a rating yet. */
class RatingBalloonView : Balloon.Factory() {
    override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon =
        Balloon.Builder(context).setText(context.getString(R.string.product_new_hint)).setLifecycleOwner(lifecycle).build()
}

/** The tooltip with the count of each score (RatingCatalogItemLayout, view_rating). */
class RatingDetailsBalloonView : Balloon.Factory() {
    override fun create(context: Context, lifecycle: LifecycleOwner?): Balloon =
        Balloon.Builder(context).setLayout(R.layout.balloon_rating_details).setLifecycleOwner(lifecycle).build()
}
