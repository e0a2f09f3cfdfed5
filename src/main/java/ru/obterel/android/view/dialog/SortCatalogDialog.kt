/*
 * Lets the user pick a catalog sort order from a vertical list inside a dialog, managed by a Moxy
 * SortCatalogPresenter. Selecting a row in SortAdapter calls presenter.saveCatalogSort. The
 * presenter then fills the list through showSortOptions and can dismiss the dialog through close.
 */
package ru.obterel.android.view.dialog

import di.AppComponent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kh.SortCatalogView
import ui.sort.SortAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.SortModel
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.DialogSortCatalogBinding
import ru.obterel.android.presenter.SortCatalogPresenter
import base.BaseDialogFragment
import base.ViewBindingUtils
import javax.inject.Inject
import javax.inject.Provider

class SortCatalogDialog : BaseDialogFragment(), SortCatalogView {

    private val binding by ViewBindingUtils.viewBinding(
        this,
        DialogSortCatalogBinding::bind
    )

    @Inject
    lateinit var presenterProvider: Provider<SortCatalogPresenter>

    @InjectPresenter
    lateinit var presenter: SortCatalogPresenter

    /**
     * Created with the fragment, but the lambda reads presenter only when a row is tapped, after
     * Moxy has attached it.
     */
    private val sortAdapter = SortAdapter({ item -> presenter.saveCatalogSort(item) })

    override val layoutId = R.layout.dialog_sort_catalog

    private fun setupRecycler() {
        with(binding) {
            sortRv.setAdapter(sortAdapter)
            sortRv.setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens only when an AppComponent is available, and providePresenter relies on
        // presenterProvider having been set here before the base onCreate.
        if (hasComponent(AppComponent::class.java)) {
            getComponent(AppComponent::class.java).inject(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
    }

    override fun close() {
        dismiss()
    }

    override fun showSortOptions(sortList: List<SortModel>, currentSortModel: SortModel) {
        // Gives the adapter both the options and the current choice, so the adapter can mark the
        // selected row itself.
        sortAdapter.submitWithSort(sortList, currentSortModel)
    }

    @ProvidePresenter
    fun providePresenter(): SortCatalogPresenter {
        return presenterProvider.get()
    }

    companion object {
        fun newInstance(): SortCatalogDialog {
            return SortCatalogDialog()
        }
    }
}
