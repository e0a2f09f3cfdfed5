/*
 * Shows the user's saved addresses in a vertical list with a loading shimmer and an empty-state
 * view, acting as the view for a Moxy presenter built by an injected provider. Tapping an address
 * opens an edit dialog, and when that dialog returns a true result, the address is removed through
 * the presenter and a snackbar confirms it. Dependencies are injected in onCreate before the base
 * call, and the list, the tap handler and swipe handling are wired in onViewCreated.
 */
package ru.obterel.android.feature.burger.address

import addresslist.SavedAddressesAdapter
import addresslist.SavedAddressesView
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import di.ScreenComponent
import base.BaseFragment
import base.viewBinding
import model.Address
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import navigation.Router
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentSavedAddressesBinding
import ru.obterel.android.feature.burger.address.dialog.edit.EditAddressesDialog
import ui.SnackbarHelper
import extensions.hide
import extensions.show
import insets.applyInsets
import javax.inject.Inject
import javax.inject.Provider

class SavedAddressesRedesignFragment : BaseFragment(), SavedAddressesView {

    private val binding: FragmentSavedAddressesBinding by viewBinding(FragmentSavedAddressesBinding::bind)

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: SavedAddressesPresenter

    @Inject
    lateinit var presenterProvider: Provider<SavedAddressesPresenter>

    /**
     * Created lazily on first use, so there is one adapter per fragment instance that outlives
     * view recreation. Each row tap opens the edit dialog for that address.
     */
    private val adapter: SavedAddressesAdapter by lazy {
        SavedAddressesAdapter { address: Address ->
            openEditDialog(address)
        }
    }

    @ProvidePresenter
    fun providePresenter(): SavedAddressesPresenter {
        // Built by the injected provider, so injection must have happened before this is called.
        return presenterProvider.get()
    }

    override val layoutId: Int = R.layout.fragment_saved_addresses

    override fun applyInsets() {
        super.applyInsets()
        binding.toolbarTitle.applyInsets { type(statusBars = true) { padding() } }
        binding.addresses.applyInsets { type(navigationBars = true) { padding() } }
    }

    private fun initViews() {
        with(binding) {
            // The toolbar title acts as a back button.
            toolbarTitle.setOnClickListener {
                router.back()
            }
            addresses.adapter = this@SavedAddressesRedesignFragment.adapter
            addresses.layoutManager =
                LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

            val swipeHandler = object : SwipeCallback(requireContext()) {
                // Swipes never remove anything: the swiped row is just rebound at its position,
                // which puts it back in place.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    this@SavedAddressesRedesignFragment.adapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
                }
            }

            ItemTouchHelper(swipeHandler).attachToRecyclerView(addresses)
        }
    }

    private fun openEditDialog(address: Address) {
        // The listener is registered again on each open under the same request key, so it replaces
        // the previous one and the captured address is always the one last opened.
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.edit_address.request_key", this
        ) { _: String, bundle: Bundle ->
            if (bundle.getBoolean("ru.goulash.sytyikorol.edit_address.result_key")) {
                presenter.removeAddress(address.id)
                SnackbarHelper.showSnackbar(this, getString(R.string.address_deleted), 0)
            }
        }
        EditAddressesDialog.newInstance(address).show(
            childFragmentManager, "EDIT_ADDRESSES_DIALOG"
        )
    }

    override fun showLoading(isVisible: Boolean) {
        when (isVisible) {
            true -> {
                binding.shimmerViewContainer.root.show()
                binding.shimmerViewContainer.shimmerContainer.startShimmer()
            }

            false -> {
                binding.shimmerViewContainer.root.hide()
                binding.shimmerViewContainer.shimmerContainer.stopShimmer()
            }
        }
    }

    override fun showAddresses(addresses: List<Address>, updatePosition: Int?) {
        adapter.setItems(addresses.toMutableList())
        // When updatePosition is given, only that row is rebound after the items are replaced.
        updatePosition?.let { adapter.notifyItemChanged(it) }
        if (addresses.isEmpty()) {
            binding.emptyAddressBook.root.show()
        }
    }

    override fun onItemChanged(position: Int) {
        adapter.notifyItemChanged(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate because the presenter may be created during the
        // base onCreate through providePresenter, which needs presenterProvider already set.
        getComponent(ScreenComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

}
