/*
 * Shows the gifts of one promo event and passes the user's choices to a Moxy presenter. onCreate
 * injects the presenter provider and reads the PromoEvent from the arguments before super.onCreate
 * runs, so providePresenter can hand the event to the new presenter. The presenter pushes gift
 * lists through showGifts into one of two list adapters, chosen once from the event's gift count.
 * Each adapter reports taps back to the presenter, through toggleGift or onGiftEvent. apply asks
 * the presenter to submit the gifts, and notifyParentUpdated tells a PromoEventDialog parent that
 * something changed.
 */
package ru.obterel.android.view.fragment

import cart.Applicable
import adapters.PickerGiftAdapter
import app.cart.OnChangeQuantityEvent
import app.cart.GiftQuantityAdapter
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.ViewBindingUtils
import ru.obterel.android.feature.cart.delivery.dialog.promoevent.PromoEventDialog
import ru.obterel.android.databinding.FragmentGiftTypeBinding
import di.FragmentComponent
import javax.inject.Inject
import javax.inject.Provider
import model.PromoEvent
import model.GiftItem
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.GiftTypeView
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.GiftTypePresenter

class GiftTypeFragment : BaseFragment(), GiftTypeView, Applicable {

    @Inject
    lateinit var presenterProvider: Provider<GiftTypePresenter>

    @InjectPresenter
    lateinit var presenter: GiftTypePresenter

    /**
     * Stays null until onCreate reads it from the arguments, and stays null if the arguments hold
     * none; both providePresenter and the adapter choice read it.
     */
    private var selection: PromoEvent? = null

    private val binding by ViewBindingUtils.viewBinding(this, FragmentGiftTypeBinding::bind)

    // Selection type 1 shows the picker list, anything else the quantity list
    private val adapter: ListAdapter<GiftItem, out RecyclerView.ViewHolder> by lazy {
        // A count of 1 picks the picker adapter, while a count of 3, a null giftInfo or a null
        // selection (null != 1) picks the quantity adapter. The lazy delegate builds it on first
        // access in setupList, after onCreate has set selection, so the kind is fixed for this
        // fragment instance.
        if (selection?.giftInfo?.count == 1) {
            PickerGiftAdapter(PickerStateListener(presenter))
        } else {
            GiftQuantityAdapter(QuantityChangeListener(presenter))
        }
    }

    override val layoutId: Int = R.layout.fragment_gift_type

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter builds the presenter from this injection and the selection, so both
        // have to be set before super.onCreate can ask for the presenter.
        getComponent(FragmentComponent::class.java).inject(this)
        selection = arguments?.getParcelable(ARG_SELECTION)
        super.onCreate(savedInstanceState)
    }

    override fun notifyParentUpdated() {
        (parentFragment as? PromoEventDialog)?.sendEmptyResult()
    }

    @ProvidePresenter
    fun providePresenter(): GiftTypePresenter {
        val presenter = presenterProvider.get()
        // selection comes from the arguments newInstance writes, which a recreated instance keeps
        // too; an instance built any other way gets here with null and setPromoEvent is skipped.
        selection?.let {
            presenter.setPromoEvent(it)
        }
        return presenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    private fun setupList() = with(binding.recyclerView) {
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter = this@GiftTypeFragment.adapter
        setHasFixedSize(true)
        isNestedScrollingEnabled = false
    }

    override fun apply() {
        presenter.submitGifts()
    }

    override fun showGifts(gifts: List<GiftItem>) {
        // toList hands over a new list instance, because ListAdapter ignores a submitList call
        // with the same instance it already holds and would not diff in-place changes.
        adapter.submitList(gifts.toList())
    }

    /**
     * Holds only the presenter, so the adapter keeps no reference to the fragment or its view.
     */
    private class QuantityChangeListener(val presenter: GiftTypePresenter) : (OnChangeQuantityEvent) -> Unit {
        override fun invoke(event: OnChangeQuantityEvent) {
            presenter.onGiftEvent(event)
        }
    }

    private class PickerStateListener(val presenter: GiftTypePresenter) : (Int) -> Unit {
        override fun invoke(id: Int) {
            presenter.toggleGift(id)
        }
    }

    companion object {
        private const val ARG_SELECTION = "GiftTypeFragment.ARG_SELECTION"

        /**
         * A null selection is stored as is, and the fragment then opens with the quantity adapter
         * and a presenter that never got setPromoEvent.
         */
        fun newInstance(selection: PromoEvent?): GiftTypeFragment {
            return GiftTypeFragment().apply {
                arguments = bundleOf(ARG_SELECTION to selection)
            }
        }
    }
}
