package ru.obterel.android.feature.launch

import Db.BaseFragment2
import Db.viewBindingWithRelease
import K8.FragmentLaunchBinding
import M8.FragmentComponent
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import io.reactivex.Completable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.R
import ru.obterel.android.Screens
import u1.AddressesRouter
import va.LaunchView
import vb.ExitHandler
import y4.AppSchedulers

class LaunchFragment : BaseFragment2(), LaunchView {

    override fun layoutRes(): Int = R.layout.fragment_launch

    // Pending subscriptions are disposed when the view binding is released.
    private val binding by viewBindingWithRelease(FragmentLaunchBinding::bind) {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    @InjectPresenter
    lateinit var presenter: LaunchPresenter

    @ProvidePresenter
    fun providePresenter(): LaunchPresenter = presenter

    @Inject
    lateinit var appRouter: AddressesRouter

    @Inject
    lateinit var router: AddressesRouter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        isFullscreen = false
        component(FragmentComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subscription goes into disposables, which releasing the binding disposes, so
        // animateOutro cannot run against a released binding.
        val disposable = Completable.p { animateOutro() }
            .x(AppSchedulers.main())
            .s(AppSchedulers.main())
            .g(300, TimeUnit.MILLISECONDS)
            .subscribe()
        disposables.add(disposable)
    }

    override fun navigateToDelivery() {
        // Navigation waits for the fade-out to end.
        animateIntro {
            // Without a token, both paths open the start screen with the target name and this
            // class's name. canonicalName can be null, so an empty string is passed then.
            if (session.token.isNullOrEmpty()) {
                appRouter.navigateTo(Screens.startScreen("delivery", false, true, LaunchFragment::class.java.canonicalName ?: ""))
            } else {
                appRouter.navigateTo(Screens.deliveryScreen())
            }
        }
    }

    override fun navigateToMain() {
        animateIntro {
            if (session.token.isNullOrEmpty()) {
                appRouter.navigateTo(Screens.startScreen("main", false, true, LaunchFragment::class.java.canonicalName ?: ""))
            } else {
                appRouter.navigateTo(Screens.mainScreen())
            }
        }
    }

    override fun showPrograms(hasReferralProgram: Boolean, hasBonusProgram: Boolean) {
        router.navigateTo(Screens.programsScreen(hasReferralProgram, hasBonusProgram))
    }

    override fun showExitDialog() {
        // Both buttons finish the activity. Only "yes" calls ExitHandler first.
        val alertDialog = AlertDialog.Builder(requireContext())
            .h(getString(R.string.common_alert_exit_check))
            .i(R.string.common_no) { dialog, which ->
                requireActivity().finish()
            }
            .l(R.string.common_yes) { dialog, which ->
                ExitHandler.onExitConfirmed(requireContext())
                requireActivity().finish()
            }.create()

        // Dialog buttons exist only once the dialog is shown, so the colour is set in the show
        // listener.
        alertDialog.setOnShowListener { dialog ->
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryDark))
        }

        alertDialog.show()
    }

    private fun animateIntro(endAnimation: () -> Unit) {
        val cx = (binding.logoLayout.width / 2)
        val cy = (binding.logoLayout.height / 2)

        // For a 400x300 layout: centre is (200, 150) and radius is 400, which exceeds the 250
        // half-diagonal, so the circle covers the whole view.
        val finalRadius = max(binding.logoLayout.width, binding.logoLayout.height).toFloat()

        // The circle shrinks from full size to 0, hiding the logo. endAnimation is tied to the
        // fade-out, not to this reveal.
        val circularReveal = ViewAnimationUtils.createCircularReveal(binding.logoLayout, cx, cy, finalRadius, 0f)

        circularReveal.duration = 600

        circularReveal.start()

        binding.logoLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) = Unit

                override fun onAnimationEnd(animation: Animation?) {
                    endAnimation()
                }

                override fun onAnimationRepeat(animation: Animation?) = Unit
            })
        })
    }

    private fun animateOutro() {
        val cx = (binding.logoLayout.width / 2)
        val cy = (binding.logoLayout.height / 2)

        val finalRadius = max(binding.logoLayout.width, binding.logoLayout.height).toFloat()

        val reverse = ViewAnimationUtils.createCircularReveal(binding.logoLayout, cx, cy, 0f, finalRadius).apply {
            duration = 600
        }

        binding.logoLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    // The growing reveal starts when the fade-in starts, so both play together.
                    reverse.start()
                }

                override fun onAnimationEnd(animation: Animation?) = Unit

                override fun onAnimationRepeat(animation: Animation?) = Unit
            })
        })
        binding.logoLayout.visibility = View.VISIBLE
    }
}
