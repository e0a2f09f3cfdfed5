/*
 * Pages through delivery price levels, one text row each. Each row's text comes from
 * LevelTextFormatter, which takes the level and the current order total. submitLevels replaces
 * both at once and redraws every page, and a tap on any page calls the same onClick.
 */
package adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pricing.LevelTextFormatter
import app.pricing.PriceLevel
import extensions.inflate
import ru.obterel.android.R

/**
 * The delivery price levels the order has not reached yet, a page each: what is missing to each;
 * a tap opens the delivery terms.
 */
class DeliveryTermsAdapter(private val onClick: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val formatter = LevelTextFormatter()
    private var levels: List<PriceLevel> = emptyList()
    /**
     * The order total is passed to the formatter with every level; it stays 0 until submitLevels
     * is called.
     */
    private var total = 0f

    fun submitLevels(levels: List<PriceLevel>, total: Float) {
        this.levels = levels
        this.total = total
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = levels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_cart_text_row)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as TextView
        view.text = formatter.describeLevel(view.context, levels[position], total)
        view.setOnClickListener { onClick() }
    }
}
