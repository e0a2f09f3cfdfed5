/*
 * Lists departments in a RecyclerView and lets the user call a department's phone. The list
 * travels in the arguments as a Parcelable array. providePresenter rebuilds the list and gives it
 * to a new DepartmentPresenter, which passes it back through showDepartments to the adapter.
 */
package ru.obterel.android.feature.burger.departments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import base.viewBinding
import di.DepartmentsComponent
import model.Department
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentDepartmentsListBinding
import ru.obterel.android.presenter.DepartmentPresenter
import views.DepartmentsView

class DepartmentsListFragment : BaseFragment(), DepartmentsView {

    @InjectPresenter
    lateinit var presenter: DepartmentPresenter

    private val binding: FragmentDepartmentsListBinding by viewBinding(FragmentDepartmentsListBinding::bind)

    override val layoutId: Int = R.layout.fragment_departments_list

    /**
     * The adapter is created with an empty list when the fragment is constructed, so
     * showDepartments can update it even before the recycler is set up.
     */
    private var adapter: DepartmentsAdapter = DepartmentsAdapter(listOf())

    override fun showDepartments(departments: List<Department>) = adapter.setDepartments(departments)

    private fun setupRecycler() {
        // Phone taps from a row go to callPhone with the phone string, which may be null.
        adapter.setListener(object : DepartmentsAdapter.PhoneClickListener {
            override fun call(phone: String?) {
                callPhone(phone)
            }
        })
        binding.departmentsRecycler.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The label is needed because inside apply, a plain adapter would refer to the
            // RecyclerView's own property.
            adapter = this@DepartmentsListFragment.adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, where Moxy calls providePresenter.
        getComponent(DepartmentsComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
    }

    @ProvidePresenter
    fun providePresenter(): DepartmentPresenter {
        // This throws unless the fragment was built by newInstance. Every element must be a
        // Department, or the cast fails.
        val parcelableArray = requireArguments().getParcelableArray("ru.goulash.sytyikorol.DEPARTMENTS")!!
        return DepartmentPresenter().apply {
            setDepartments(parcelableArray.map { it as Department }.toList())
        }
    }

    companion object {
        /**
         * The list is stored under the same key that providePresenter reads.
         */
        fun newInstance(departments: List<Department>): DepartmentsListFragment {
            return DepartmentsListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray("ru.goulash.sytyikorol.DEPARTMENTS", departments.toTypedArray())
                }
            }
        }
    }

}
