/*
 * A screen that lists the user's saved cards and passes the user's actions on them to
 * SavedCardsPresenter. The presenter drives the screen back through showCards, setLoading and
 * setDeleteButtonVisible. Dependencies are injected in onCreate before super.onCreate, because the
 * presenter is built from the injected provider. Tapping a card's delete control only queues it
 * with the presenter. The save button then calls deleteSelected, and tapping the toolbar title
 * leaves through the router.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import di.AppComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kh.SavedCardsView
import adapter.CardsAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.UserInfo
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentSavedCardsBinding
import ru.obterel.android.presenter.SavedCardsPresenter
import com.github.terrakok.cicerone.NavigatorHolder
import javax.inject.Inject
import javax.inject.Provider
import navigation.Router
import base.BaseFragment
import base.viewBinding
import provider.ComponentProvider

class SavedCardsFragment : BaseFragment(), SavedCardsView, ComponentProvider<AppComponent> {

    private val binding by viewBinding(FragmentSavedCardsBinding::bind)

    /**
     * The instance comes from createPresenter, which takes it from the injected presenterProvider.
     */
    @InjectPresenter
    lateinit var presenter: SavedCardsPresenter

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var holder: NavigatorHolder

    @Inject
    lateinit var presenterProvider: Provider<SavedCardsPresenter>

    private var component: AppComponent? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: CardsAdapter

    override val layoutId: Int
        get() = R.layout.fragment_saved_cards

    /**
     * component is set only in initComponent, so this throws a NullPointerException if it is
     * called before onCreate.
     */
    override fun getComponent(): AppComponent {
        return component!!
    }

    private fun initComponent() {
        val appComponent = appComponent()
        component = appComponent
        appComponent.inject(this)
    }

    @ProvidePresenter
    fun createPresenter(): SavedCardsPresenter {
        return presenterProvider.get()
    }

    /**
     * The injection has to come before super.onCreate: createPresenter builds the presenter from
     * the injected provider.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarTitle.setOnClickListener {
            closeScreen()
        }

        // Card callbacks are forwarded unchanged; the presenter owns the queued-for-deletion and
        // selected state.
        val listener = object : CardsAdapter.Listener {
            override fun onDelete(card: UserInfo.Card) {
                presenter.addCardToDelete(card)
            }

            override fun onSelect(card: UserInfo.Card) {
                presenter.selectCard(card)
            }
        }

        // The adapter starts with an empty list and is filled when the presenter calls showCards.
        // adapter, layoutManager and recyclerView are lateinit and assigned here, so view
        // callbacks arriving before onViewCreated would throw.
        adapter = CardsAdapter(emptyList(), listener)
        layoutManager = LinearLayoutManager(requireContext())

        recyclerView = binding.savedCardsRecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        // The button acts on all cards queued through onDelete, not on a single card.
        binding.save.setOnClickListener {
            presenter.deleteSelected()
        }
    }

    override fun applyInsets() {
        super.applyInsets()
        // The save button and the list take padding from the inset type chosen by the second flag.
        // The toolbar title below uses the type chosen by the third flag.
        binding.save.applyInsetter {
            type(false, true, false, false, false, false, false, false) {
                padding()
            }
        }
        binding.savedCardsRecyclerView.applyInsetter {
            type(false, true, false, false, false, false, false, false) {
                padding()
            }
        }
        binding.toolbarTitle.applyInsetter {
            type(false, false, true, false, false, false, false, false) {
                padding()
            }
        }
    }

    override fun closeScreen() {
        router.exit()
    }

    override fun showCards(cards: List<UserInfo.Card>) {
        adapter.setItems(cards)
        cards.isEmpty()
    }

    override fun setLoading(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        binding.progressContainer.progress.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setDeleteButtonVisible(enable: Boolean) {
        // The enabled state and the background are switched together, so a disabled button also
        // looks gray and an enabled one green.
        if (enable) {
            binding.save.isEnabled = true
            binding.save.setBackgroundResource(R.drawable.default_button_green)
        } else {
            binding.save.isEnabled = false
            binding.save.setBackgroundResource(R.drawable.button_gray)
        }
    }
}
