/*
 * Shows LoginOption items as checkable rows, each labelled and given an icon by its authType, and
 * passes a tapped row's option to the selectLoginType callback. A full bind takes the check state
 * from the option's isSelected. deselect instead sends a payload that only unchecks one row. The
 * diff callback matches rows by authType, so a new list redraws only rows whose option changed.
 */
package login

import ru.obterel.android.databinding.ItemLoginTypeBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import vg.AuthType

internal class LoginTypeAdapter(
    private val selectLoginType: (LoginOption) -> Unit
) : ListAdapter<LoginOption, LoginTypeAdapter.LoginTypeViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: LoginTypeViewHolder, position: Int) {
        // Full bind, used when no payload applies.
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(
        holder: LoginTypeViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) = when {
        // Only the last payload is read; an unrecognised one leaves the row as it is and does not
        // fall back to a full bind.
        payloads.isNotEmpty() -> {
            val payload = payloads.last()
            // Must match the string sent by deselect.
            if (payload == "LoginAdapterPayload_unselect") holder.setSelected(false)
            Unit
        }

        else -> super.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginTypeViewHolder {
        val binding = ItemLoginTypeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )

        return LoginTypeViewHolder(binding, selectLoginType)
    }

    fun deselect(loginType: LoginOption) {
        // Found by LoginOption equality, so the argument must equal the element in the current
        // list.
        val index = currentList.indexOf(loginType)
        notifyItemChanged(index, "LoginAdapterPayload_unselect")
    }

    internal class LoginTypeViewHolder(
        private val binding: ItemLoginTypeBinding,
        private val selectLoginType: (LoginOption) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(loginType: LoginOption) = with(binding.checkableView) {
            text = itemView.context.getString(labelIdFor(loginType))
            setIconId(iconIdFor(loginType))
            // Qualified because inside with(checkableView) a bare setSelected would call the
            // view's own View.setSelected.
            this@LoginTypeViewHolder.setSelected(loginType.isSelected)
            // Each bind replaces the listener, so a tap reports the option last bound to this row.
            setOnClickListener { selectLoginType.invoke(loginType) }
        }

        fun setSelected(isSelected: Boolean) {
            binding.checkableView.setChecked(isSelected)
        }

        // Drawable resource shown as the icon of the login type.
        private fun iconIdFor(type: LoginOption): Int = when (type.authType) {
            // Both WhatsApp variants share one icon, and any other type gets 0.
            AuthType.SMS -> 2131165688
            AuthType.Call -> 2131165536
            AuthType.WhatsApp, AuthType.WhatsAppSms -> 2131165726
            AuthType.Telegram -> 2131165719
            else -> 0
        }

        // String resource shown as the label of the login type.
        private fun labelIdFor(type: LoginOption): Int = when (type.authType) {
            AuthType.SMS -> 2131821174
            AuthType.Call -> 2131821173
            AuthType.WhatsApp, AuthType.WhatsAppSms -> 2131821176
            AuthType.Telegram -> 2131821175
            else -> 0
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<LoginOption>() {
            override fun areItemsTheSame(oldItem: LoginOption, newItem: LoginOption): Boolean {
                // Options with the same authType count as the same row, even if other fields
                // differ.
                return oldItem.authType == newItem.authType
            }

            override fun areContentsTheSame(oldItem: LoginOption, newItem: LoginOption): Boolean {
                // Any difference, such as isSelected, triggers a full rebind of that row.
                return oldItem == newItem
            }
        }
    }
}
