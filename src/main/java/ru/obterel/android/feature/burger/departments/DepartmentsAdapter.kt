/*
 * Shows a list of departments in which each row draws itself either collapsed (small image with
 * text beside it) or expanded (wide image with text below it), according to the `isSelected` flag
 * of its `Department`. A row tap goes to `handleItemClick`, which changes those flags in place and
 * asks the RecyclerView to rebind every row. Each rebind runs `DepartmentViewHolder.bind`, which
 * rewrites the ConstraintLayout params of the row for the current state. It also fills in the
 * badges, address, work times and image. The phone button passes the department's phone to the
 * `PhoneClickListener` set through `setListener`.
 */
package ru.obterel.android.feature.burger.departments

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import model.Department

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import ru.obterel.android.R
import ru.obterel.android.databinding.ItemDepartmentBinding

import utils.DpUtils

class DepartmentsAdapter(data: List<Department>) :
    RecyclerView.Adapter<DepartmentsAdapter.DepartmentViewHolder>() {

    /**
     * Holds the same `Department` objects the caller passed in; selection is kept by changing
     * their `isSelected` field in place, so the caller's list sees those changes too.
     */
    private var departments: List<Department> = data
    private var selectedPosition: Int = 0
    private var listener: PhoneClickListener? = null

    /**
     * Toggles the tapped row and clears every other row, so only the tapped row can be expanded
     * afterwards. Example: A expanded and B collapsed; tapping B gives `alterSelected` = true,
     * clears both, then sets B, so A collapses and B expands. Tapping an expanded row collapses it
     * and leaves none expanded.
     */
    private fun handleItemClick(position: Int, view: View) {
        val departmentModel = departments[position]
        // Read before the reset below; after `forEach` the flag would always be false and the
        // toggle would always expand.
        val alterSelected: Boolean = !departmentModel.isSelected

        departments.forEach { it.isSelected = false }
        departments[position].isSelected = alterSelected
        // Every row is rebound because the row that was expanded before can sit at any position
        // and must collapse too.
        notifyItemRangeChanged(0, departments.size)
    }

    override fun onBindViewHolder(
        holder: DepartmentViewHolder,
        position: Int
    ) {
        val departmentModel = departments[position]
        // The listener is read at bind time, so a listener set later only reaches rows bound after
        // that call.
        holder.bind(departmentModel, listener)
        // The lambda keeps the position this row had when it was bound; it is replaced on each
        // rebind.
        holder.itemView.setOnClickListener { view: View -> handleItemClick(position, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {
        val binding = ItemDepartmentBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return DepartmentViewHolder(binding)
    }

    fun setListener(listener: PhoneClickListener?) {
        this.listener = listener
    }

    /**
     * Replaces the list and redraws all rows; which rows are expanded comes only from the
     * `isSelected` flags of the new objects.
     */
    fun setDepartments(data: List<Department>) {
        this.departments = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return departments.size
    }

    /**
     * The department id becomes the row's item id, so ids must fit in a Long.
     */
    override fun getItemId(position: Int): Long {
        return departments[position].id.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        selectedPosition = position

        return super.getItemViewType(position)
    }

    class DepartmentViewHolder(private val binding: ItemDepartmentBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private var model: Department? = null

        /**
         * Each branch sets the same set of constraints, using UNSET for the anchors it does not
         * want, because recycled holders keep the layout params from their last state.
         */
        fun bind(model: Department, listener: PhoneClickListener?) {
            this.model = model
            // Turning on CHANGING lets the root animate size changes caused by the layout param
            // swaps below.
            binding.root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

            val selected: Boolean = model.isSelected

            if (!selected) {
                // Collapsed item: small image with the text block beside it
                DpUtils.visible(binding.separator)
                val separatorLayoutParams = binding.separator.layoutParams as ConstraintLayout.LayoutParams
                // Converts 1 dp to pixels with the system density and truncates. For example,
                // density 2.75 gives 2 px.
                separatorLayoutParams.height = (1 * Resources.getSystem().displayMetrics.density).toInt()
                binding.separator.layoutParams = separatorLayoutParams

                binding.card.setBackgroundResource(R.drawable.department_item_background)
                DpUtils.gone(binding.button)

                val iconCardLayoutParams = binding.imageCard.layoutParams as ConstraintLayout.LayoutParams
                // A fixed 90×80 dp image pinned to the start and centered vertically; the null
                // ratio below stops a ratio from the expanded state overriding these sizes.
                iconCardLayoutParams.width = (90 * Resources.getSystem().displayMetrics.density).toInt()
                iconCardLayoutParams.height = (80 * Resources.getSystem().displayMetrics.density).toInt()
                iconCardLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                iconCardLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                iconCardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                iconCardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                iconCardLayoutParams.dimensionRatio = null
                iconCardLayoutParams.topMargin = 0
                binding.imageCard.layoutParams = iconCardLayoutParams

                val mainTextLayoutParams = binding.listItemDepartmentRootLayout.layoutParams as ConstraintLayout.LayoutParams
                mainTextLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                mainTextLayoutParams.startToEnd = binding.imageCard.id
                mainTextLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                mainTextLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                mainTextLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                mainTextLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                mainTextLayoutParams.marginStart = DpUtils.dpToPx(8)
                mainTextLayoutParams.topMargin = 0
                mainTextLayoutParams.bottomMargin = 0
                binding.listItemDepartmentRootLayout.layoutParams = mainTextLayoutParams
            } else {
                // Expanded item: wide image on top with the text block below it
                DpUtils.invisible(binding.separator)
                val separatorLayoutParams = binding.separator.layoutParams as ConstraintLayout.LayoutParams
                separatorLayoutParams.height = 0
                binding.separator.layoutParams = separatorLayoutParams

                // The call button only appears in the expanded state, and only when a non-blank
                // phone exists.
                binding.button.visibility =
                    if (!model.contacts.phone.isNullOrBlank()) View.VISIBLE else View.GONE

                binding.card.setBackgroundResource(R.drawable.layout_control_background)

                val iconCardLayoutParams = binding.imageCard.layoutParams as ConstraintLayout.LayoutParams
                // With both sizes MATCH_CONSTRAINT, the "H,19:10" ratio derives the height from
                // the width. For example, a width of 380 px gives a height of 200 px.
                iconCardLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                iconCardLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                iconCardLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                iconCardLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                iconCardLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Leaving the bottom unanchored keeps the image at the top, so the text block can
                // hang below it through `topToBottom`.
                iconCardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                iconCardLayoutParams.dimensionRatio = "H,19:10"
                iconCardLayoutParams.topMargin = DpUtils.dpToPx(16)
                binding.imageCard.layoutParams = iconCardLayoutParams

                val mainTextLayoutParams = binding.listItemDepartmentRootLayout.layoutParams as ConstraintLayout.LayoutParams
                mainTextLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                mainTextLayoutParams.topToBottom = binding.imageCard.id
                mainTextLayoutParams.startToEnd = ConstraintLayout.LayoutParams.UNSET
                mainTextLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                mainTextLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                mainTextLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                mainTextLayoutParams.marginStart = DpUtils.dpToPx(16)
                mainTextLayoutParams.topMargin = DpUtils.dpToPx(24)
                mainTextLayoutParams.bottomMargin = DpUtils.dpToPx(24)
                binding.listItemDepartmentRootLayout.layoutParams = mainTextLayoutParams
            }

            updateBadges(model)

            if (!model.address.isBlank()) {
                binding.listItemDepartmentAddress.text = model.address
                DpUtils.visible(binding.listItemDepartmentAddress)
            } else {
                DpUtils.gone(binding.listItemDepartmentAddress)
            }

            if (model.workTime.isNotEmpty()) {
                binding.listItemDepartmentTimes.text = joinTimes(binding.root.context, model.workTime)
                DpUtils.visible(binding.listItemDepartmentTimes)
            } else {
                DpUtils.gone(binding.listItemDepartmentTimes)
            }

            // With a null listener the tap does nothing.
            binding.button.setOnClickListener { view -> dispatchPhoneClick(listener, model, view) }

            // The enabled and clickable state follows whether a phone exists; in the collapsed
            // state the button is hidden anyway.
            if (!model.contacts.phone.isNullOrBlank()) {
                binding.button.isEnabled = true
                binding.button.isClickable = true
            } else {
                binding.button.isEnabled = false
                binding.button.isClickable = false
            }

            // With an empty URL the placeholder is loaded directly; in both branches Glide is
            // asked for a 1900×1000 px target, whatever the view's size.
            if (model.imageUrl.isEmpty()) {
                Glide
                    .with(binding.image.context)
                    .load(R.drawable.ic_placeholder)
                    .override(1900, 1000)
                    .into(binding.image)
            } else {
                // The DATA strategy caches the downloaded source bytes. The placeholder shows
                // while loading and again on failure.
                Glide
                    .with(binding.image.context)
                    .load(model.imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .override(1900, 1000)
                    .into(binding.image)
            }
        }

        private fun dispatchPhoneClick(
            listener: PhoneClickListener?,
            model: Department,
            view: View,
        ) {
            listener?.call(model.contacts.phone)
        }

        /**
         * Joins the closed and busy labels with one space. For example, both true gives "closed
         * busy" (in localized form), one true gives that label alone, and neither hides the badge
         * view.
         */
        private fun updateBadges(model: Department) {
            var badges = ""
            if (model.isClosed) {
                badges += binding.root.context.getString(R.string.burger_departments_closed)
            }
            if (model.isBusy) {
                if (badges.isNotEmpty()) {
                    badges += " "
                }
                badges += binding.root.context.getString(R.string.burger_departments_busy)
            }
            binding.listItemDepartmentBadges.text = badges
            if (badges.isNotEmpty()) DpUtils.visible(binding.listItemDepartmentBadges) else DpUtils.gone(binding.listItemDepartmentBadges)
        }

        /**
         * Puts a newline between entries but not after the last one. For example, ["9–18",
         * "10–16"] gives "9–18\n10–16", which is then put into the work-times format string.
         * `bind` only calls this for a non-empty list.
         */
        private fun joinTimes(context: Context, sources: List<String>): String {
            var times = ""
            for (i in 0 until sources.size) {
                times += sources[i]
                if (i != sources.lastIndex) {
                    times += "\n"
                }
            }

            return context.getString(R.string.burger_departments_work_times, times)
        }
    }

    /**
     * Only the phone button calls this. The button is disabled when the phone is null or blank,
     * but the value is passed on unchecked.
     */
    interface PhoneClickListener {

        fun call(phone: String?)
    }
}
