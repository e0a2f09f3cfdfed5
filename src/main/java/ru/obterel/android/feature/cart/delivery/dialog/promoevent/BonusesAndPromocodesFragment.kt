/*
 * Applies a promo code to the cart. PromoInput calls onApplyPromo, which runs AddPromoCodeUseCase.
 * On success it posts an empty fragment result under REQUEST_KEY, and a parent receives it through
 * setResultListener. The Mode argument is stored by name and only decides whether the XOR note is
 * shown. The use case is injected in onCreate and cancelled in onDestroy.
 */
package ru.obterel.android.feature.cart.delivery.dialog.promoevent

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.LifecycleOwner
import base.BaseFragment
import base.viewBinding
import callback.Callback
import di.CartComponent
import extensions.hide
import extensions.show
import javax.inject.Inject
import model.Cart
import ru.obterel.android.R
import ru.obterel.android.databinding.FragmentBonusesAndPromocodesBinding
import ru.obterel.android.view.component.PromoInput
import usecase.AddPromoCodeUseCase

/**
 * The cart's promo code field; in XOR mode with the note that bonuses and promo codes do not add
 * up. An applied code is reported to the parent (setResultListener).
 */
class BonusesAndPromocodesFragment : BaseFragment(), PromoInput.OnApplyPromoListener {

    enum class Mode { ONLY_PROMOEVENTS, XOR_BONUSES_AND_PROMOEVENTS }

    @Inject
    lateinit var addPromoCodeUseCase: AddPromoCodeUseCase

    override val layoutId: Int = R.layout.fragment_bonuses_and_promocodes

    private val binding by viewBinding(FragmentBonusesAndPromocodesBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects before super.onCreate, so addPromoCodeUseCase is already set when the base
        // class's onCreate runs.
        getComponent(CartComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.promoInput.setOnApplyPromoClickListener(this)
        // Compares the stored enum name. A missing or unknown mode hides the note.
        if (requireArguments().getString(ARG_MODE) == Mode.XOR_BONUSES_AND_PROMOEVENTS.name) binding.xorNote.show() else binding.xorNote.hide()
    }

    override fun onApplyPromo(promoCode: String) {
        // An empty code is dropped without a request.
        if (promoCode.isEmpty()) return
        binding.promoInput.setLoading(true)
        addPromoCodeUseCase.execute(object : Callback<Cart>() {
            override fun onSuccess(cart: Cart) {
                binding.promoInput.setLoading(false)
                // The background flag follows the outcome: true here and false in onError.
                binding.promoInput.updateBackground(true)
                // The result carries no data. The listener only learns that a code was applied.
                setFragmentResult(REQUEST_KEY, bundleOf())
            }

            override fun onError(e: Throwable) {
                binding.promoInput.setLoading(false)
                binding.promoInput.updateBackground(false)
                showError(e)
            }
        }, promoCode)
    }

    override fun onDestroy() {
        addPromoCodeUseCase.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * REQUEST_KEY must be the same string for the fragment that posts the result and for
         * setResultListener. ARG_MODE holds Mode.name.
         */
        private const val ARG_MODE = "ru.goulash.sytyikorol.BonusesAndPromocodesFragment.MODE"
        private const val REQUEST_KEY = "ru.goulash.sytyikorol.BonusesAndPromocodesFragment.REQUEST_KEY"

        /**
         * The name stored here is read back and compared in onViewCreated.
         */
        fun newInstance(mode: Mode) = BonusesAndPromocodesFragment().apply { arguments = bundleOf(ARG_MODE to mode.name) }

        /** Calls listener each time the fragment in fragmentManager reports an applied code. */
        fun setResultListener(fragmentManager: FragmentManager, owner: LifecycleOwner, listener: () -> Unit) =
            fragmentManager.setFragmentResultListener(REQUEST_KEY, owner) { _, _ -> listener() }
    }
}
