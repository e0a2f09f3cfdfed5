/*
 * Card backgrounds, plain or tinted.
 */
package extensions

import android.view.View
import ru.obterel.android.R
import utils.ColorPalette

/** Draws the view as one of the app's cards: a rounded, filled background. */
fun View.applyCardStyle() {
    setBackgroundResource(R.drawable.bg_bonus_card)
}

/** The card style in the palette's card color. */
fun View.applyPalette(palette: ColorPalette) {
    applyCardStyle()
    // mutate() keeps the tint off other views that use the same drawable resource.
    background.mutate().setTint(palette.card)
}
