// The shop backend replacement: the seed data in shop.json (a classpath resource).
package backend

import com.google.gson.Gson
import model.Department
import model.InfoPage

class ShopData(
    val infoPages: List<InfoPage> = emptyList(),
    val departments: List<Department> = emptyList(),
    val supportOperator: Operator = Operator()
) {
    /** Who answers the support chat. */
    class Operator(val name: String = "", val avatar: String? = null)

    companion object {
        fun load(gson: Gson): ShopData =
            ShopData::class.java.getResourceAsStream("/shop.json")!!.reader().use { gson.fromJson(it, ShopData::class.java) }
    }
}
