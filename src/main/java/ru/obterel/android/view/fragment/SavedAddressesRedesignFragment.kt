/*
 * Shows saved addresses as a vertical list and acts as the Moxy view for SavedAddressesPresenter,
 * which is built from an injected provider after injection in onCreate. The presenter drives the
 * screen through showAddresses, setLoading and restoreAddress. Tapping a row opens an edit dialog,
 * and a true result from it makes the presenter reload with that address selected and a short
 * message appear. Swiping a row hands its address and position to the presenter for deletion, and
 * tapping the title only navigates back.
 */
package ru.obterel.android.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.AddressAdapter
import base.BaseFragment
import base.viewBinding
import dev.chrisbanes.insetter.applyInsetter
import di.AppComponent
import javax.inject.Inject
import javax.inject.Provider
import message.MessageHelper
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import kh.SavedAddressesView
import navigation.Router
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentSavedAddressesBinding
import model.Address
import ru.obterel.android.presenter.SavedAddressesPresenter
import ru.obterel.android.view.dialog.EditAddressesDialog
import swipe.BaseSwipeCallback

class SavedAddressesRedesignFragment : BaseFragment(), SavedAddressesView {

    @InjectPresenter
    lateinit var presenter: SavedAddressesPresenter

    @Inject
    lateinit var presenterProvider: Provider<SavedAddressesPresenter>

    @ProvidePresenter
    fun providePresenter(): SavedAddressesPresenter {
        // A new presenter from the component, built from the injected use cases.
        return presenterProvider.get()
    }

    @Inject
    lateinit var router: Router

    private val bindingDelegate = viewBinding(ViewBindingFactory) // viewBinding factory

    /**
     * Lazy, so one adapter is created on first use and kept for the fragment's lifetime; each row
     * tap calls openDialog with that row's address.
     */
    private val adapter by lazy { AddressAdapter(::openDialog) }

    override val layoutId: Int
        get() = R.layout.fragment_saved_addresses

    /**
     * Reads binding, so it needs a created view; the title is padded below the status bar and the
     * list above the navigation bar.
     */
    override fun applyInsets() {
        super.applyInsets()
        binding.toolbarTitle.applyInsetter {
            type(statusBars = true) {
                padding()
            }
        }
        binding.addresses.applyInsetter {
            type(navigationBars = true) {
                padding()
            }
        }
    }

    /**
     * Only re-highlights the row at position; the list contents change only through showAddresses.
     */
    override fun restoreAddress(position: Int) {
        adapter.highlight(position)
    }

    override fun setLoading(show: Boolean) {
        binding.progress.root.isVisible = show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before super.onCreate, because providePresenter reads the lateinit
        // presenter provider and throws if it is still unset.
        getComponent(AppComponent::class.java).inject(this)

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupScreenViews()
    }

    /**
     * toList hands the adapter a new list instance on every call; the highlight is applied after
     * submitting, and a null position leaves highlighting untouched.
     */
    override fun showAddresses(addresses: List<Address>, highlightedPosition: Int?) {
        adapter.submitList(addresses.toList())
        if (highlightedPosition != null) {
            adapter.highlight(highlightedPosition)
        }
    }

    /**
     * Declared after bindingDelegate, whose initializer runs first, so the delegate already exists
     * when this property captures it.
     */
    private val binding by bindingDelegate

    /**
     * Установка всех необходимых действий при создании вью
     */
    private fun setupScreenViews() = with(binding) {
        // Обработчик нажатий на заголовок
        toolbarTitle.setOnClickListener(::onAddAddressClick)

        // Установка адаптера списка
        addresses.adapter = adapter

        // Установка менеджера раскладки списка
        addresses.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )

        // Установка свайпа для удаления
        ItemTouchHelper(SwipeToDeleteCallback(requireContext())).attachToRecyclerView(addresses)
    }


    /**
     * Only calls router.back(); the clicked view is not used.
     */
    private fun onAddAddressClick(view: View) {
        router.back()
    }

    /**
     * The listener is registered before the dialog is shown, and a new registration under the same
     * key replaces the old one, so a result always refers to the most recently opened address; the
     * listener is tied to this fragment's lifecycle.
     */
    private fun openDialog(address: Address) {
        childFragmentManager.setFragmentResultListener(
            "ru.goulash.sytyikorol.edit_address.request_key",
            this,
        ) { requestKey, result -> onEditResult(address, requestKey, result) }

        EditAddressesDialog.newInstance(address).show(
            childFragmentManager,
            EDIT_ADDRESSES_DIALOG_TAG,
        )
    }

    /**
     * A missing result key reads as false, so only an explicit true reloads; for example, true
     * after editing an address with id 7 calls loadAddresses(selectedId = 7). requestKey is not
     * checked.
     */
    private fun onEditResult(address: Address, requestKey: String, result: Bundle) {
        val isSuccess = result.getBoolean("ru.goulash.sytyikorol.edit_address.result_key")
        if (isSuccess) {
            presenter.loadAddresses(
                selectedId = address.id,
            )
            MessageHelper.show(
                this,
                getString(R.string.edit_addresses_success),
                Toast.LENGTH_SHORT,
            )
        }
    }

    /**
     * Обработчик свайпа адреса в списке
     */
    private inner class SwipeToDeleteCallback(
        context: Context
    ) : BaseSwipeCallback(context) {

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // This is RecyclerView.NO_POSITION, which is -1, when the holder no longer maps to an
            // adapter item.
            val position = viewHolder.bindingAdapterPosition
            // An out-of-range position yields a null address. The presenter receives it together with
            // the position.
            val address = adapter.currentList.getOrNull(position)
            presenter.deleteAddress(
                address = address,
                position = position,
            )
        }
    }

    /**
     * Binds the generated binding class to the already inflated root view and does not inflate
     * anything itself.
     */
    private object ViewBindingFactory : (View) -> FragmentSavedAddressesBinding {
        override fun invoke(view: View): FragmentSavedAddressesBinding {
            return FragmentSavedAddressesBinding.bind(view)
        }
    }
    companion object {
        /**
         * Tag under which the edit dialog is added to childFragmentManager.
         */
        private const val EDIT_ADDRESSES_DIALOG_TAG = "EDIT_ADDRESSES_DIALOG"
    }
}
