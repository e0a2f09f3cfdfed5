/*
 * Visibility helpers for the cart views. highlight() replaces whatever background the view had.
 */
package ext

import android.view.View
import ru.obterel.android.R

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeGone() {
    visibility = View.GONE
}

/** Draws the view with a bright outline, to catch the eye. */
fun View.highlight() {
    setBackgroundResource(R.drawable.bg_button_additional_products_highlighted)
}
