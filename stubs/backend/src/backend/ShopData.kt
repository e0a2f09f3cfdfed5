// The shop backend replacement's seed data: shop.json on the class path.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject

object ShopData {
    private val json: JsonObject by lazy {
        val text = ShopData::class.java.classLoader.getResource("shop.json")!!.readText()
        Gson().fromJson(text, JsonObject::class.java)
    }

    /** The section name of shop.json, read as type. */
    fun <T> section(name: String, type: Class<T>): T = Gson().fromJson(json.get(name), type)
}
