/*
 * Shows the cart's additional items as grouped rows inside a dialog driven by a Moxy presenter.
 * The adapter sends item events to presenter::onItemEvent. The presenter pushes back either a
 * whole list through showItems or one changed position through onItemsUpdated, and it toggles the
 * progress overlay. The clear button calls submitAdditionalItems. The dialog closes through the
 * close button or when the presenter calls onDismissRequested.
 */
package ru.obterel.android.view.dialog

import additional.AdditionalItemsAdapter
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseDialogFragment
import base.viewBinding
import ru.obterel.android.databinding.FragmentCartAdditionalBinding
import di.AppComponent
import bh.AdditionalGroup
import javax.inject.Inject
import javax.inject.Provider
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.CartAdditionalView
import navigation.Router
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.CartDeliveryAdditionalPresenter

class CartAdditionalDialog : BaseDialogFragment(), CartAdditionalView {

    lateinit var router: Router

    lateinit var innerRouter: Router

    /**
     * This lets the presenter close the dialog itself.
     */
    override fun onDismissRequested() = dismiss()

    @Inject
    lateinit var presenterProvider: Provider<CartDeliveryAdditionalPresenter>

    @InjectPresenter
    lateinit var presenter: CartDeliveryAdditionalPresenter

    @ProvidePresenter
    fun providePresenter(): CartDeliveryAdditionalPresenter = presenterProvider.get()

    private val binding: FragmentCartAdditionalBinding by viewBinding(FragmentCartAdditionalBinding::bind)

    override val layoutId: Int
        get() = R.layout.fragment_cart_additional

    /**
     * The adapter is lazy so it is built after injection, since it binds
     * presenter::onItemEvent.
     */
    private val adapter: AdditionalItemsAdapter by lazy {
        AdditionalItemsAdapter(presenter::onItemEvent)
    }

    override fun showItems(items: List<AdditionalGroup>) {
        adapter.submitItems(items)
    }

    override fun onItemsUpdated(updateIndex: List<Int>) {
        // updateIndex is read as [groupIndex, itemIndex]: [2, 0] refreshes item 0 of group 2. A
        // list with fewer than two entries changes nothing, and any entries after the second are
        // ignored.
        updateIndex.getOrNull(0)?.let { groupIndex ->
            updateIndex.getOrNull(1)?.let { itemIndex ->
                adapter.updateItem(
                    groupIndex,
                    itemIndex
                )
            }
        }
    }

    override fun setLoading(isLoading: Boolean) {
        binding.progressOverlay.root.isVisible = isLoading
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens only when an AppComponent is available, and presenterProvider, which
        // providePresenter reads, is set only here.
        if (hasComponent(AppComponent::class.java)) {
            getComponent(AppComponent::class.java).inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.emptyView.emptyText.setText(R.string.empty_message_cart)
        with(binding.itemsRecyclerView) {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            isNestedScrollingEnabled = false
            // The qualified reference picks the dialog's lazy adapter, because inside with() a
            // plain adapter refers to the RecyclerView's own property.
            adapter = this@CartAdditionalDialog.adapter
        }
        binding.closeMenu.setOnClickListener(::onCloseClicked)
        binding.clearButton.setOnClickListener(::onClearClicked)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onClearClicked(view: View) {
        // The clear button hands the current selection to the presenter instead of clearing
        // anything in the view.
        presenter.submitAdditionalItems()
    }

    companion object {

        fun newInstance() = CartAdditionalDialog().apply {
            // The arguments bundle is empty, since nothing is read from it.
            arguments = Bundle()
        }
    }
}
