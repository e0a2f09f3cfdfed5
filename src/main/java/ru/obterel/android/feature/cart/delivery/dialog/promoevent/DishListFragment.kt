/*
 * Shows the dish of a promo event inside the promo dialog's container. newInstance stores the
 * event in the arguments under the dialog's key. Once the view exists, populateDishes reads it
 * back. It then shows either a one-row list with the promo text as its header or, when there is no
 * dish, the promo text alone.
 */
package ru.obterel.android.feature.cart.delivery.dialog.promoevent

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import base.viewBinding
import app.cart.DishListAdapter
import model.PromoEvent
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentDishTypeBinding
import extensions.hide
import extensions.show

class DishListFragment : BaseFragment() {

    private val binding by viewBinding(FragmentDishTypeBinding::bind)
    private val adapter by lazy { DishListAdapter() }


    override val layoutId: Int = R.layout.fragment_dish_type

    private fun populateDishes() {
        // The key is shared with PromoEventDialog, which passes its own event on. A null event
        // leads to the empty branch.
        val promoEvent: PromoEvent? = requireArguments().getParcelable(PromoEventDialog.EXTRA_PROMO_EVENT)
        // Only the first dish of the promo is listed
        val items = promoEvent?.info?.items?.firstOrNull()?.let { listOf(it) }
            ?: emptyList()

        if (items.isEmpty()) {
            binding.dishRecycler.hide()
            // With no dish and no text, both views are hidden and the content stays blank.
            promoEvent?.info?.text?.let {
                binding.tvEmptyDishes.text = it
                binding.tvEmptyDishes.show()
            } ?: binding.tvEmptyDishes.hide()
        } else {
            binding.tvEmptyDishes.hide()
            adapter.setHeader(promoEvent?.info?.text)
            binding.dishRecycler.adapter = adapter
            binding.dishRecycler.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // The list is submitted after the adapter and layout manager are attached, and it
            // holds at most one item.
            adapter.submitList(items)
            binding.dishRecycler.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateDishes()
    }

    companion object {

        fun newInstance(promoEvent: PromoEvent?): DishListFragment {
            val arguments = Bundle()
            arguments.putParcelable(PromoEventDialog.EXTRA_PROMO_EVENT, promoEvent)
            val fragment = DishListFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
