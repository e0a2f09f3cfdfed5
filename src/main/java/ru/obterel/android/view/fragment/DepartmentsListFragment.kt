package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import di.DepartmentsComponent
import views.DepartmentsView
import adapters.DepartmentsAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import model.DepartmentInfoModel
import ru.obterel.android.presenter.DepartmentPresenter
import base.BaseFragment2
import base.viewBinding
import databinding.FragmentDepartmentsListBinding

class DepartmentsListFragment : BaseFragment2(), DepartmentsView {

    @InjectPresenter
    lateinit var presenter: DepartmentPresenter

    private val binding by viewBinding(FragmentDepartmentsListBinding::bind)
    private val adapter = DepartmentsAdapter(emptyList())

    override val layoutId: Int?
        get() = R.layout.fragment_departments_list

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate because createPresenter reads the injected
        // presenter, and it can be called from the base onCreate.
        getComponent(DepartmentsComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    private fun setupList() {
        adapter.setListener(object : DepartmentsAdapter.OnItemClickListener {
            override fun onItemClick(id: String) {
                // The base fragment handles the selected item
                handleSelection(id)
            }
        })
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
    }

    @ProvidePresenter
    fun createPresenter(): DepartmentPresenter {
        // Throws if the fragment was not built through newInstance, since the array is required;
        // each element is cast back from Parcelable.
        val departments = requireArguments().getParcelableArray(ARG_DEPARTMENTS)!!
            .map { it as DepartmentInfoModel }
        presenter.setDepartments(departments.toList())

        // Returns the injected instance, seeded with the departments, instead of constructing a
        // new one.
        return presenter
    }

    override fun showDepartments(data: List<DepartmentInfoModel>) {
        adapter.setItems(data)
    }

    companion object {
        private const val ARG_DEPARTMENTS = "ru.goulash.sytyikorol.DEPARTMENTS"

        fun newInstance(departments: List<DepartmentInfoModel>) = DepartmentsListFragment().apply {
            Bundle().apply {
                putParcelableArray(ARG_DEPARTMENTS, departments.toTypedArray())
                // Inside the Bundle scope, arguments still resolves to the fragment's property.
                arguments = this
            }
        }
    }
}
