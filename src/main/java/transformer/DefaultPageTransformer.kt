/*
 * A cube-like page turn for ViewPager2.
 */
package transformer

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Pages turn like the faces of a cube, about their inner edge. */
open class DefaultPageTransformer : ViewPager2.PageTransformer {

    protected open val direction = 1

    override fun transformPage(page: View, position: Float) {
        page.cameraDistance = page.width * 20f
        page.pivotX = if (position * direction < 0) page.width.toFloat() else 0f
        page.pivotY = page.height / 2f
        // The page turns up to 45 degrees while within one page of the centre, e.g. 22.5 degrees
        // at position 0.5; pages further off are reset flat.
        page.rotationY = if (abs(position) < 1) 45f * position * direction else 0f
    }
}
