/*
 * Looks strings up through the injected context; args fill the resource's format placeholders in
 * order.
 */
package util

import android.content.Context
import javax.inject.Inject

/** The app's strings, for classes that have no context of their own. */
class ResourceProvider @Inject constructor(private val context: Context) {
    fun getString(id: Int, vararg args: Any): String = context.getString(id, *args)
}
