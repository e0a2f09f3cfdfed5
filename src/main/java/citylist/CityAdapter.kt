package citylist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.City
import ru.obterel.android.databinding.ItemCityBinding

/**
 * The city picker's rows; the selected city is marked.
 */
class CityAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<CityAdapter.Holder>() {

    private var items: List<City> = emptyList()
    private var selectedId = -1

    fun setItems(cities: List<City>) {
        items = cities
        notifyDataSetChanged()
    }

    fun setSelected(cityId: Int) {
        selectedId = cityId
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCityBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val city = items[position]
        holder.binding.cityName.text = city.name
        holder.binding.cityName.isSelected = city.id == selectedId
        holder.binding.root.setOnClickListener { onClick(city.id) }
    }

    class Holder(val binding: ItemCityBinding) : RecyclerView.ViewHolder(binding.root)
}
