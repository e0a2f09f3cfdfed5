/*
 * Loads a font resource and falls back to the bold system face both when loading returns null and
 * when the resource is not found.
 */
package resources

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object ResourcesHelper {
    /** The font resource, or the bold system font when it cannot be loaded. */
    fun getFont(context: Context, id: Int): Typeface = try {
        ResourcesCompat.getFont(context, id) ?: Typeface.DEFAULT_BOLD
    } catch (e: Resources.NotFoundException) {
        Typeface.DEFAULT_BOLD
    }
}
