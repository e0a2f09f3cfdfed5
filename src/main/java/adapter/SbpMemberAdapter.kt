/*
 * Lists SBP member banks as single text rows and reports the tapped bank. As a ListAdapter, it
 * takes new lists through submitList and diffs them off the main thread before updating the rows.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ru.obterel.android.R
import xf.SbpMembersResponse.Member as SbpMember

/** The SBP banks, one row each; a tap reports the bank. */
class SbpMemberAdapter(private val onClick: (SbpMember) -> Unit) :
    ListAdapter<SbpMember, SbpMemberAdapter.Holder>(Diff) {

    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sbp_member, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val member = getItem(position)
        holder.title.text = member.name
        holder.title.setOnClickListener { onClick(member) }
    }

    private object Diff : DiffUtil.ItemCallback<SbpMember>() {
        /**
         * A member's scheme is its identity: two entries with the same scheme count as one row
         * that moved or changed, not as a removal and an insert.
         */
        override fun areItemsTheSame(oldItem: SbpMember, newItem: SbpMember) = oldItem.scheme == newItem.scheme
        override fun areContentsTheSame(oldItem: SbpMember, newItem: SbpMember) = oldItem == newItem
    }
}
