/*
 * Shows a list of departments, with phone numbers that can be called, taken from the fragment
 * arguments. newInstance stores the departments in the arguments as a parcelable array. Moxy's
 * createPresenter reads them back and hands them to a new DepartmentPresenter, which passes them
 * to showDepartments, which fills the adapter. Phone taps in the adapter go to callPhone.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import di.DepartmentsComponent
import views.DepartmentsView
import ru.obterel.android.feature.burger.departments.DepartmentsAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import model.Department
import ru.obterel.android.presenter.DepartmentPresenter
import base.BaseFragment
import base.viewBinding
import ru.obterel.android.databinding.FragmentDepartmentsListBinding

class DepartmentsListFragment : BaseFragment(), DepartmentsView {

    @InjectPresenter
    lateinit var presenter: DepartmentPresenter

    private val binding by viewBinding(FragmentDepartmentsListBinding::bind)
    /**
     * The adapter starts empty and is created once per fragment instance, so it is kept across
     * view recreation; showDepartments replaces its content.
     */
    private val adapter = DepartmentsAdapter(emptyList())

    override val layoutId: Int
        get() = R.layout.fragment_departments_list

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, where Moxy calls createPresenter.
        getComponent(DepartmentsComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    private fun setupList() {
        adapter.setListener(object : DepartmentsAdapter.PhoneClickListener {
            override fun call(phone: String?) {
                callPhone(phone)
            }
        })
        binding.departmentsRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.departmentsRecycler.adapter = adapter
    }

    @ProvidePresenter
    fun createPresenter(): DepartmentPresenter {
        // getParcelableArray returns Parcelable elements, so each one is cast to Department; the
        // !! throws if the fragment was built without newInstance.
        val departments = requireArguments().getParcelableArray(ARG_DEPARTMENTS)!!
            .map { it as Department }
        return DepartmentPresenter().apply { setDepartments(departments.toList()) }
    }

    override fun showDepartments(departments: List<Department>) {
        adapter.setDepartments(departments)
    }

    companion object {
        private const val ARG_DEPARTMENTS = "ru.goulash.sytyikorol.DEPARTMENTS"

        fun newInstance(departments: List<Department>) = DepartmentsListFragment().apply {
            Bundle().apply {
                putParcelableArray(ARG_DEPARTMENTS, departments.toTypedArray())
                // Inside this inner apply, this is the Bundle, while arguments still resolves to
                // the fragment's property.
                arguments = this
            }
        }
    }
}
