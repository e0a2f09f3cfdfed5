/*
 * Acts as the launch screen: it reveals a logo, asks the presenter where to go, then hides the
 * logo and navigates. onViewCreated schedules animateLogoIn 300 ms later on the main thread and
 * then calls presenter.checkSettings(), which answers through the LaunchView callbacks. Every
 * navigation method except showPrograms first runs animateLogoOut and navigates from its end
 * callback. When session.token is null or empty, the user is sent to the start screen, which is
 * given the intended target; otherwise the user goes directly to that target. The disposables
 * field is shared with the binding's release hook, which disposes the pending delayed work.
 */
package ru.obterel.android.feature.launch

import base.BaseFragment
import base.viewBindingWithRelease
import ru.obterel.android.databinding.FragmentLaunchBinding
import di.FragmentComponent
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import credentials.CredentialStore
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Provider
import kotlin.math.max
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.MainActivity
import ru.obterel.android.R
import ru.obterel.android.Screens
import ru.obterel.android.presenter.LaunchPresenter
import navigation.Router
import views.LaunchView
import vb.ExitHandler

class LaunchFragment : BaseFragment(), LaunchView {

    override val layoutId: Int = R.layout.fragment_launch

    /** The launch logo fills the main screen, without its bottom navigation. */
    override fun setupViews() = requireMainActivity().hideBottomNavigation()

    /**
     * Holds only the delayed logo-in subscription; after dispose, RxJava disposes anything added
     * to it at once.
     */
    private val disposables = CompositeDisposable()

    // Pending subscriptions are disposed when the view binding is released.
    private val binding by viewBindingWithRelease(FragmentLaunchBinding::bind) {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    @Inject
    lateinit var presenterProvider: Provider<LaunchPresenter>

    @InjectPresenter
    lateinit var presenter: LaunchPresenter

    @ProvidePresenter
    fun providePresenter(): LaunchPresenter = presenterProvider.get()

    @Inject
    lateinit var session: CredentialStore

    @Inject
    lateinit var appRouter: Router

    @Inject
    lateinit var router: Router

    override fun onCreate(savedInstanceState: Bundle?) {
        getComponent(FragmentComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription goes into disposables, which releasing the binding disposes, so
        // animateLogoIn cannot run against a released binding. Once the logo is in, the presenter
        // decides where the user starts.
        val disposable = Completable.fromAction { animateLogoIn() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .delaySubscription(300, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { presenter.checkSettings() }
        disposables.add(disposable)
    }

    fun navigateToDelivery() {
        animateLogoOut {
            // A null or empty token sends the user to the start screen with "delivery" as its
            // target instead of opening delivery directly.
            if (session.token.isNullOrEmpty()) {
                // canonicalName can be null, for example for local or anonymous classes, so an
                // empty string is passed in that case.
                appRouter.navigateTo(Screens.startScreen("delivery", false, true, LaunchFragment::class.java.canonicalName ?: ""))
            } else {
                appRouter.navigateTo(Screens.deliveryScreen())
            }
        }
    }

    override fun navigateToMain() {
        animateLogoOut {
            if (session.token.isNullOrEmpty()) {
                appRouter.navigateTo(Screens.startScreen("main", false, true, LaunchFragment::class.java.canonicalName ?: ""))
            } else {
                appRouter.navigateTo(Screens.mainScreen())
            }
        }
    }

    override fun showPrograms(hasReferralProgram: Boolean, hasBonusProgram: Boolean) {
        // Unlike the other callbacks, this navigates at once through router, with no logo fade-out
        // first.
        router.navigateTo(Screens.programsScreen(hasReferralProgram, hasBonusProgram))
    }

    /** Login is required: the start screen, which cannot be skipped, then the main screen. */
    override fun showLogin() {
        animateLogoOut {
            appRouter.navigateTo(Screens.startScreen("main", false, false, LaunchFragment::class.java.canonicalName ?: ""))
        }
    }

    /** The main screen opened at the cart. */
    override fun showCart() {
        animateLogoOut {
            // Without a token the start screen gets "main" as its target, so opening the cart is
            // not passed on.
            if (session.token.isNullOrEmpty()) {
                appRouter.navigateTo(Screens.startScreen("main", false, true, LaunchFragment::class.java.canonicalName ?: ""))
            } else {
                appRouter.navigateTo(Screens.navigationScreen(MainActivity.NavigationAction.SHOW_CART))
            }
        }
    }

    fun showExitDialog() {
        // "Yes" calls ExitHandler and finishes the activity; "no" only closes the dialog.
        val alertDialog = AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.common_alert_exit_check))
            .setNegativeButton(R.string.common_no) { dialog, which ->
                dialog.dismiss()
            }
            .setPositiveButton(R.string.common_yes) { dialog, which ->
                ExitHandler.onExitConfirmed(requireContext())
                requireActivity().finish()
            }.create()

        // Dialog buttons exist only once the dialog is shown, so the negative button is recoloured
        // in the show listener.
        alertDialog.setOnShowListener { dialog ->
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryDark))
        }

        alertDialog.show()
    }

    private fun animateLogoOut(endAnimation: () -> Unit) {
        // The reveal is centred on logoLayout and its radius is the larger side; for example, a
        // 400×600 view gives cx=200, cy=300 and a start radius of 600.
        val cx = (binding.logoLayout.width / 2)
        val cy = (binding.logoLayout.height / 2)

        val startRadius = max(binding.logoLayout.width, binding.logoLayout.height).toFloat()

        val circularReveal = ViewAnimationUtils.createCircularReveal(binding.logoLayout, cx, cy, startRadius, 0f)

        circularReveal.duration = 600

        // The shrinking reveal and the fade_out animation run together.
        circularReveal.start()

        binding.logoLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit

                override fun onAnimationEnd(animation: Animation?) {
                    // Navigation is triggered when fade_out ends, so its timing follows that
                    // animation's length, not the 600 ms reveal.
                    endAnimation()
                }

                override fun onAnimationRepeat(animation: Animation?) = Unit
            })
        })
    }

    private fun animateLogoIn() {
        val cx = (binding.logoLayout.width / 2)
        val cy = (binding.logoLayout.height / 2)

        val finalRadius = max(binding.logoLayout.width, binding.logoLayout.height).toFloat()

        val reveal = ViewAnimationUtils.createCircularReveal(binding.logoLayout, cx, cy, 0f, finalRadius).apply {
            duration = 600
        }

        // The reveal starts together with fade_in, in its onAnimationStart, so both effects begin
        // at the same moment.
        binding.logoLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    reveal.start()
                }

                override fun onAnimationEnd(animation: Animation?) = Unit

                override fun onAnimationRepeat(animation: Animation?) = Unit
            })
        })
        // Visibility is set in the same main-thread call that starts the animations, so the logo
        // is visible when they play.
        binding.logoLayout.visibility = View.VISIBLE
    }
}
