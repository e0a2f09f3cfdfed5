/*
 * Paints a view with the palette's card background colour.
 */
package ih

import android.view.View
import com.google.android.material.card.MaterialCardView
import gh.ColorPalette

/** Gives a card the palette's card background. */
fun View.setCardBackground(palette: ColorPalette) {
    // A MaterialCardView gets setCardBackgroundColor so its card shape is kept; other views get a
    // plain background colour.
    if (this is MaterialCardView) setCardBackgroundColor(palette.cardBackground) else setBackgroundColor(palette.cardBackground)
}
