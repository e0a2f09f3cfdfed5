// The shop backend replacement's seed data: the classpath resource shop.json (stubs/backend/data).
package backend

import com.google.gson.Gson
import model.City
import model.Department

object ShopData {

    /** A city as shop.json lists it: the app's City with its restaurants. */
    class SeedCity(
        val id: Int = 0,
        val name: String = "",
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val workTime: String? = null,
        val departments: List<Department> = emptyList()
    ) {
        fun toCity() = City(id, name, latitude, longitude, workTime)
    }

    class Seed(val cities: List<SeedCity> = emptyList())

    val seed: Seed by lazy {
        val text = ShopData::class.java.classLoader.getResource("shop.json")!!.readText()
        Gson().fromJson(text, Seed::class.java)
    }
}
