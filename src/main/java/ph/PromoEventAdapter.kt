/*
 * A ListAdapter of PromoEventCard views built in code at four fifths of the given screen width.
 * Each card is bound to its event, and its two taps go to the callbacks: select-gift to onClick, a
 * tap on an inactive event to onActivate. DIFF matches events by id and redraws a card when equals
 * finds any change.
 */
package ph

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import model.PromoEvent
import ru.obterel.android.view.component.PromoEventCard

/**
 * The strip of the cart's promo events, a card each, most of the screen wide: a tap opens the
 * event, a tap on an inactive event's button switches it on.
 */
class PromoEventAdapter(
    private val onClick: (PromoEvent) -> Unit,
    private val onActivate: (PromoEvent) -> Unit,
    private val screenWidth: Int
) : ListAdapter<PromoEvent, PromoEventAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val card: PromoEventCard) : RecyclerView.ViewHolder(card)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val card = PromoEventCard(parent.context, null)
        /**
         * Example: screenWidth 1080 gives 1080 * 4 / 5 = 864 px; integer division rounds down.
         */
        card.layoutParams = RecyclerView.LayoutParams(screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(card)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = getItem(position)
        holder.card.setModel(event)
        // A new listener on each bind captures this event, so a recycled card calls back with the
        // event it shows now.
        holder.card.setOnSelectGiftClickListener(object : PromoEventCard.OnSelectGiftListener {
            override fun onSelectGift() = onClick(event)

            override fun onInactiveTap() = onActivate(event)
        })
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<PromoEvent>() {
            // The same id means the same card, so DiffUtil updates it in place rather than
            // removing and inserting it.
            override fun areItemsTheSame(oldItem: PromoEvent, newItem: PromoEvent) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: PromoEvent, newItem: PromoEvent) = oldItem == newItem
        }
    }
}
