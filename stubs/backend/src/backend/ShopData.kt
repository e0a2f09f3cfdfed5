// The shop backend replacement's seed data: the classpath resource shop.json.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject

object ShopData {
    private val json: JsonObject by lazy {
        val text = ShopData::class.java.classLoader.getResource("shop.json")!!.readText()
        Gson().fromJson(text, JsonObject::class.java)
    }

    /** The seed entry under the key, read as the given type. */
    fun <T> read(key: String, type: Class<T>): T = Gson().fromJson(json.get(key), type)
}
