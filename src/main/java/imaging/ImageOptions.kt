/*
 * Supplies Glide's cross-fade transition for loaded pictures.
 */
package imaging

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/** How pictures appear once loaded. */
object ImageOptions {
    /**
     * Returns new options on each call.
     */
    fun transition(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
