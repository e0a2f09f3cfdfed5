package util

import javax.inject.Inject

/** The app's colours, for screens that pick them in code. */
class ColorPalette @Inject constructor()
