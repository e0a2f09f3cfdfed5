/*
 * Runs the launch screen: it reveals the logo, lets the presenter decide where to go, and animates
 * the logo out before some transitions. onViewCreated posts animateIn 300 ms later on the main
 * thread, and when the enter view animation ends the presenter's checkSettings is called. The
 * presenter then answers through the LaunchView callbacks. showLogin and showPrograms navigate at
 * once through router, while showCart, navigateToMain and goDelivery first run animateOutThen and
 * navigate through appRouter only when the exit animation ends. They send the user to the start
 * screen when the stored token is null or empty. onDestroyView drops any still-pending posted
 * animateIn.
 */
package ru.obterel.android.view.fragment

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import base.BaseFragment
import base.viewBinding
import credentials.CredentialStore
import ru.obterel.android.databinding.FragmentLaunchBinding
import di.LaunchComponent
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.max
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import views.LaunchView
import ru.obterel.android.AppScreens
import navigation.Router
import ru.goulash.sytyikorol.R
import ru.obterel.android.MainActivity
import ru.obterel.android.presenter.LaunchPresenter
import utils.StoreUtils

class LaunchFragment : BaseFragment(), LaunchView {

    @InjectPresenter
    lateinit var presenter: LaunchPresenter

    @Inject
    lateinit var presenterProvider: Provider<LaunchPresenter>

    @Inject
    lateinit var router: Router
    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var preferences: CredentialStore

    private val binding by viewBinding(FragmentLaunchBinding::bind)

    /**
     * Bound to the main looper, so the delayed animateIn touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())


    /**
     * Runs two animations together: a circular reveal that shrinks from max(width, height) to 0
     * over 600 ms, and the fragment_launch_out view animation. Only the end of the view animation
     * triggers onEnd. For a 400x300 logo the centre is (200, 150) and the radius goes from 400 to
     * 0.
     */
    private fun animateOutThen(onEnd: () -> Unit) {
        val cx = binding.logoLayout.width / 2
        val cy = binding.logoLayout.height / 2

        val startRadius =
            max(binding.logoLayout.width, binding.logoLayout.height).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(binding.logoLayout, cx, cy, startRadius, 0f)
        anim.duration = 600
        anim.start()

        val animation = AnimationUtils.loadAnimation(context, R.anim.fragment_launch_out)

        animation.setAnimationListener(ExitAnimationListener(onEnd, this))

        binding.logoLayout.startAnimation(animation)
    }

    private class ExitAnimationListener(
        private val onEnd: () -> Unit,
        private val fragment: LaunchFragment
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        /**
         * onEnd runs first and the logo is hidden afterwards; reading binding here needs the view
         * to still exist when the animation ends.
         */
        override fun onAnimationEnd(animation: Animation) {
            onEnd()

            fragment.binding.logoLayout.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }


    /**
     * Mirrors animateOutThen with the radius going from 0 to max(width, height). The reveal is not
     * started here; EnterAnimationListener starts it when the view animation starts, so both begin
     * together. Width and height are read at call time, and an unmeasured layout gives 0 and a
     * zero radius.
     */
    private fun animateIn() {
        val cx = binding.logoLayout.width / 2
        val cy = binding.logoLayout.height / 2


        val finalRadius =
            max(binding.logoLayout.width, binding.logoLayout.height).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(binding.logoLayout, cx, cy, 0f, finalRadius)

        anim.duration = 600

        val animation = AnimationUtils.loadAnimation(context, R.anim.fragment_launch_in)

        animation.setAnimationListener(EnterAnimationListener(anim, this))

        binding.logoLayout.startAnimation(animation)
        binding.logoLayout.visibility = View.VISIBLE
    }

    private class EnterAnimationListener(
        private val animator: Animator,
        private val fragment: LaunchFragment
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            animator.start()
        }

        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
            // Setting checks, and with them every navigation, begin only after the logo has fully
            // come in.
            fragment.presenter.checkSettings()
        }
    }

    override val layoutId: Int = R.layout.fragment_launch

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(LaunchComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    @ProvidePresenter
    fun providePresenter(): LaunchPresenter {
        return presenterProvider.get()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The reveal starts 300 ms after the view exists, and onDestroyView cancels it if the view
        // goes first.
        handler.postDelayed({
            animateIn()
        }, 300)
    }

    override fun onDestroyView() {
        // A pending animateIn would read the binding of the view being destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun showLogin() {
        // canonicalName is null for local or anonymous classes, and in that case an empty string
        // is passed instead.
        router.navigateTo(AppScreens.startScreen("main", false, false, LaunchFragment::class.java.canonicalName ?: ""))
    }

    override fun showPrograms(hasReferralProgram: Boolean, hasBonusProgram: Boolean) {
        router.navigateTo(AppScreens.programsScreen(hasReferralProgram, hasBonusProgram))
    }

    override fun showCart() {
        animateOutThen {
            // A null or empty token leads to the start screen with "main"; any other token opens
            // the navigation screen with the SHOW_CART action.
            if (preferences.token.isNullOrEmpty()) {
                appRouter.navigateTo(AppScreens.startScreen("main", false, true, ""))
            } else {
                appRouter.navigateTo(AppScreens.navigationScreen(MainActivity.NavigationAction.SHOW_CART))
            }
        }
    }

    override fun navigateToMain() {
        animateOutThen {
            val isLoggedIn = !preferences.token.isNullOrEmpty()

            if (isLoggedIn) {
                appRouter.navigateTo(AppScreens.mainScreen())
            } else {
                appRouter.navigateTo(AppScreens.startScreen("main", false, true, ""))
            }
        }
    }

    /**
     * Same as navigateToMain, but a logged-in user goes to the delivery screen and a logged-out
     * one gets "delivery" instead of "main".
     */
    fun goDelivery() {
        animateOutThen {
            val isLoggedIn = !preferences.token.isNullOrEmpty()

            if (isLoggedIn) {
                appRouter.navigateTo(AppScreens.deliveryScreen())
            } else {
                appRouter.navigateTo(AppScreens.startScreen("delivery", false, true, ""))
            }
        }
    }

    fun showUpdateDialog() {
        // Both buttons finish the activity; the positive one opens the store first.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.need_update_launch_fragment))
            .setNegativeButton(R.string.cancel) { dialog, which ->
                requireActivity().finish()
            }
            .setPositiveButton(R.string.update) { dialog, which ->
                StoreUtils.openStore(requireContext())

                requireActivity().finish()
            }.create().apply {
                setOnShowListener {
                    // Buttons exist only once the dialog is shown, hence the show listener.
                    getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        androidx.core.content.ContextCompat.getColor(
                            this@LaunchFragment.requireContext(),
                            R.color.gray_title_light_2
                        )
                    )
                }
            }.show()
    }
}
