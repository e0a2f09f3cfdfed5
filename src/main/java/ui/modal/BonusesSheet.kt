/*
 * Inflates a bonuses bottom sheet into the given parent, starts it hidden, and removes it from
 * that parent once it has hidden. The constructor inflates and attaches the binding, builds the
 * behavior from it, and then adds an animator listener; both later steps read the binding, so that
 * order is needed. Callers fill in the text with showBonuses, may register a DismissCallback, and
 * then call expand. Each time the sheet settles fully open, the animation plays, and touches on
 * the root are swallowed during the first play. Once hidden, the binding and behavior are nulled,
 * so calls that need the binding fail and expand does nothing.
 */
package ui.modal

import ru.obterel.android.databinding.ModalBonusesBinding
import android.animation.Animator
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.obterel.android.R

class BonusesSheet(parentViewGroup: ViewGroup) {

    /**
     * Nulled by detachView, after which requireBinding throws a NullPointerException.
     */
    private var binding: ModalBonusesBinding? = null
    private var behavior: BottomSheetBehavior<out View>? = null
    private var callback: DismissCallback? = null

    init {
        binding = ModalBonusesBinding.inflate(
            LayoutInflater.from(parentViewGroup.context),
            parentViewGroup,
            true
        )
        behavior = createBehavior()
        attachAnimationListener()
    }

    private fun attachAnimationListener() {
        // The listener removes itself when the animation ends or is cancelled, so it only blocks
        // touches during the first play; later plays, such as those started by onInfoClick, do
        // not.
        requireBinding().bonusesAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onAnimationStart(animation: Animator) {
                // consume all touches
                requireBinding().root.setOnTouchListener { _, _ -> true }
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onAnimationEnd(animation: Animator) {
                // Touch handling on the root returns to normal once the animation finishes.
                requireBinding().root.setOnTouchListener(null)
                requireBinding().bonusesAnimation.removeAnimatorListener(this)
            }

            override fun onAnimationCancel(animation: Animator) {
                requireBinding().bonusesAnimation.removeAnimatorListener(this)
            }

            override fun onAnimationRepeat(animation: Animator) {
                // unused
            }
        })
    }

    private fun detachView() {
        (requireBinding().root.parent as? ViewGroup)?.removeView(requireBinding().root)
        binding = null
        behavior = null

        if (callback != null) {
            callback = null
        }
    }

    /**
     * Every caller assumes detachView has not run yet.
     */
    private fun requireBinding() = binding!!

    private fun createBehavior(): BottomSheetBehavior<LinearLayout> =
        BottomSheetBehavior.from(requireBinding().bonusesSheet).apply {
            // The sheet starts hidden, so nothing is visible until expand moves it.
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    return
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            // detachView clears the callback, so keep it for the notification
                            val hiddenCallback = callback
                            detachView()
                            hiddenCallback?.onHidden()
                        }
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // This runs on every settle into the expanded state, not just the
                            // first one.
                            requireBinding().bonusesAnimation.playAnimation()
                        }
                    }
                }
            })
        }

    private fun onInfoClick(sheetBinding: ModalBonusesBinding, v: View) {
        sheetBinding.bonusesAnimation.playAnimation()
    }

    fun showBonuses(bonusesPercent: Int, sizeOfBonuses: Int) {
        val binding = requireBinding()
        binding.bonusesInfo.text =
            binding.root.context.getString(R.string.bonuses_system_info, bonusesPercent)

        // For example, with 5 bonuses the plural form for 5 is chosen, 5 is also passed as the
        // format argument, and the text is prefixed with "+ ".
        binding.bonusesCount.text =
            "+ ${binding.root.resources.getQuantityString(
                R.plurals.bonuses,
                sizeOfBonuses,
                sizeOfBonuses
            )}"

        // Tapping the count replays the animation.
        binding.bonusesCount.setOnClickListener { onInfoClick(binding, it) }
    }

    fun setCallback(callback: DismissCallback) {
        this.callback = callback
    }

    fun expand() {
        // After the sheet has hidden, behavior is null and this call does nothing.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    interface DismissCallback {
        fun onHidden()
    }
}
