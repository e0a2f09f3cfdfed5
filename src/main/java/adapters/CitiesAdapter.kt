/*
 * Lists cities by name, marks one of them by id, and reports the id of any city that is tapped.
 * Both setItems and the marking calls redraw the whole list.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.City
import ru.obterel.android.databinding.ItemCityBinding

/**
 * The city list's rows; the city the list was opened for is marked.
 */
class CitiesAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<CitiesAdapter.Holder>() {

    private var items: List<City> = emptyList()
    /**
     * -1 marks no row, unless some city actually has the id -1.
     */
    private var markedCityId = -1

    fun setItems(cities: List<City>) {
        items = cities
        notifyDataSetChanged()
    }

    /** Marks the city of this id. */
    fun setSelected(cityId: Int) = bindItem(cityId)

    fun bindItem(cityId: Int) {
        markedCityId = cityId
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCityBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val city = items[position]
        holder.binding.cityName.text = city.name
        // The state is set on every bind, true or false, so a recycled row never keeps an old
        // mark.
        holder.binding.cityName.isSelected = city.id == markedCityId
        holder.binding.root.setOnClickListener { onClick(city.id) }
    }

    class Holder(val binding: ItemCityBinding) : RecyclerView.ViewHolder(binding.root)
}
