/*
 * Rewrites JSON text in compact form by parsing it with Gson; malformed text throws.
 */
package gh

import com.google.gson.JsonParser

object JsonMapper {
    /** The JSON text in its compact form, as the backend takes a payment token. */
    fun normalize(json: String): String = JsonParser.parseString(json).toString()
}
