package ru.obterel.android.view.fragment

import actions.Applicable
import adapters.PickerGiftAdapter
import adapters.QuantityChangeGift
import adapters.QuantityGiftAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment2
import base.ViewBindingUtils
import containers.GiftsHostFragment
import databinding.FragmentGiftTypeBinding
import di.FragmentComponent
import gifts.GiftSelection
import model.GiftItem
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import mvpview.GiftTypeView
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.GiftTypePresenter

class GiftTypeFragment : BaseFragment2(), GiftTypeView, Applicable {

    @InjectPresenter
    lateinit var presenter: GiftTypePresenter

    private var selection: GiftSelection? = null

    private val binding by ViewBindingUtils.viewBinding(this, FragmentGiftTypeBinding::bind)

    // Selection type 1 shows the picker list, anything else the quantity list
    private val adapter: ListAdapter<GiftItem, out RecyclerView.ViewHolder> by lazy {
        // Being lazy, the choice is fixed on first use; a null selection or type falls to the
        // quantity list.
        if (selection?.type?.code == 1) {
            PickerGiftAdapter(PickerStateListener(presenter))
        } else {
            QuantityGiftAdapter(QuantityChangeListener(presenter))
        }
    }

    override fun getLayoutRes(): Int? = R.layout.fragment_gift_type

    override fun onCreate(savedInstanceState: Bundle?) {
        // providePresenter hands back this injected field, so injection has to happen before
        // super.onCreate can ask for the presenter.
        getComponent(FragmentComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun notifyParentUpdated() {
        (parentFragment as? GiftsHostFragment)?.onGiftTypeUpdated()
    }

    @ProvidePresenter
    fun providePresenter(): GiftTypePresenter {
        // selection is set only by newInstance and is not kept in the arguments, so an instance
        // built any other way gets here with null and setSelection is skipped.
        selection?.let {
            presenter.setSelection(it)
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
        // toList hands ListAdapter a new list instance, since resubmitting the same instance would
        // be ignored without diffing.
        adapter.submitList(gifts.toList())
    }

    private class QuantityChangeListener(val presenter: GiftTypePresenter) : (QuantityChangeGift) -> Unit {
        override fun invoke(p1: QuantityChangeGift) {
            presenter.quantityChangeGift(p1)
        }
    }

    private class PickerStateListener(val presenter: GiftTypePresenter) : (Int) -> Unit {
        override fun invoke(p1: Int) {
            presenter.pickerChangeState(p1)
        }
    }

    companion object {
        fun newInstance(selection: GiftSelection?): GiftTypeFragment {
            return GiftTypeFragment().apply {
                this.selection = selection
            }
        }
    }
}
