// The shop backend replacement's seed data: stubs/backend/data/shop.json, read from the class path.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject

object ShopData {
    private val root: JsonObject by lazy {
        val stream = ShopData::class.java.classLoader.getResourceAsStream("shop.json") ?: error("shop.json not on the class path")
        stream.reader(Charsets.UTF_8).use { Gson().fromJson(it, JsonObject::class.java) }
    }

    /** The seed section under this key, as a list of T (empty when there is none). */
    fun <T> list(key: String, type: Class<Array<T>>): List<T> =
        root.getAsJsonArray(key)?.let { Gson().fromJson(it, type).toList() } ?: emptyList()

    /** The section name of shop.json, read as type. */
    fun <T> section(name: String, type: Class<T>): T = Gson().fromJson(root.get(name), type)
}
