package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import di.AppComponent
import di.DaggerAppComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import module.FragmentModule
import view.SavedCardsView
import adapter.CardsAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import model.UserInfo
import q9.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.databinding.FragmentSavedCardsBinding
import ru.obterel.android.presenter.SavedCardsPresenter
import s3.j_2
import s3.p_2
import base.BaseFragment
import base.viewBinding
import provider.ComponentProvider

class SavedCardsFragment : BaseFragment(), SavedCardsView, ComponentProvider<AppComponent> {

    private val binding by viewBinding(FragmentSavedCardsBinding::bind)

    @InjectPresenter
    lateinit var presenter: SavedCardsPresenter

    override lateinit var router: p_2

    override lateinit var holder: j_2

    private var component: AppComponent? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: CardsAdapter

    override val layoutResId: Int
        get() = R.layout.fragment_saved_cards

    /**
     * This throws if it is called before onCreate has run initComponent.
     */
    override fun getComponent(): AppComponent {
        return component!!
    }

    private fun initComponent() {
        val tmp = DaggerAppComponent.builder()
            .appDependencies(appComponent)
            .activityDependencies(activityComponent)
            .module(FragmentModule(this))
            .build()
        // The component is stored before inject runs, so getComponent already returns it during
        // injection.
        component = tmp
        tmp.inject(this)
    }

    @ProvidePresenter
    fun createPresenter(): SavedCardsPresenter {
        return presenter
    }

    /**
     * The injection has to come before super.onCreate. createPresenter returns the injected
     * presenter field, and reading that lateinit before injection throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initComponent()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarTitle.setOnClickListener {
            goBack()
        }

        val listener = object : CardsAdapter.Listener {
            override fun onDelete(model: UserInfo.SavedCard) {
                // This only marks the card for deletion. Nothing is removed until the save button
                // calls deleteSelected.
                presenter.addCardToDelete(model)
            }

            override fun onSelect(model: UserInfo.SavedCard) {
                presenter.selectCard(model)
            }
        }

        // The list starts empty. Cards arrive later through showCards from the presenter.
        adapter = CardsAdapter(emptyList(), listener)
        layoutManager = LinearLayoutManager(requireContext())

        recyclerView = binding.savedCardsRecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        // The save button commits every card marked through onDelete.
        binding.save.setOnClickListener {
            presenter.deleteSelected()
        }
    }

    override fun setupInsets() {
        super.setupInsets()
        binding.save.applyInsetter {
            type(false, true, false, false, false, false, false, false) {
                d()
            }
        }
        binding.savedCardsRecyclerView.applyInsetter {
            type(false, true, false, false, false, false, false, false) {
                d()
            }
        }
        binding.toolbarTitle.applyInsetter {
            type(false, false, true, false, false, false, false, false) {
                d()
            }
        }
    }

    override fun goBack() {
        router.e()
    }

    override fun showCards(cards: List<UserInfo.SavedCard>) {
        adapter.setItems(cards)
        cards.isEmpty()
    }

    override fun setProgressVisible(isVisible: Boolean) {
        binding.progressContainer.progress.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The enabled state and the background change together, so a disabled button always shows the
     * gray drawable.
     */
    override fun setSaveButtonEnabled(enable: Boolean) {
        if (enable) {
            binding.save.isEnabled = true
            binding.save.setBackgroundResource(R.drawable.default_button_green)
        } else {
            binding.save.isEnabled = false
            binding.save.setBackgroundResource(R.drawable.button_gray)
        }
    }
}
