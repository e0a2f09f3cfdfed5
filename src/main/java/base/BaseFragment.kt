/*
 * Base of Moxy screen fragments. It inflates the layout, runs the setup hooks in a fixed order
 * once the view exists, and finds components by type. A fragment that is a FlowScreen hosts a
 * nested navigator over its child fragment manager, attached to the screen's holder only between
 * onResume and onPause. Errors and messages are shown as long toasts.
 */
package base

import android.content.Intent
import android.net.Uri
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.github.terrakok.cicerone.androidx.AppNavigator
import di.AppComponent
import di.ParentComponent
import moxy.MvpAppCompatFragment
import ru.obterel.android.MainActivity
import ru.obterel.android.ObterelApplication
import androidx.annotation.StringRes
import ru.obterel.android.R

/**
 * A screen fragment: inflates its layout and finds its components. A [FlowScreen] shows its own
 * screens in its container while it is resumed; when its own stack runs out, going back leaves it
 * through the router that showed it.
 */
abstract class BaseFragment : MvpAppCompatFragment() {

    abstract val layoutId: Int

    /**
     * Lazy, so requireActivity and childContainerId are called only at the first resume, when the
     * fragment is attached; after that the same navigator is reused.
     */
    private val flowNavigator by lazy {
        object : AppNavigator(requireActivity(), childContainerId(), childFragmentManager) {
            /**
             * When the child stack has nothing left to go back to, the flow exits through its
             * parent's router instead of finishing the activity.
             */
            override fun activityBack() = parentComponent().router().exit()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hooks run in this order once the view exists, so setupViews sees insets and title
        // already applied, and touch feedback comes last.
        applyInsets()
        setupTitle()
        setupNavigationInsets()
        setupViews()
        setupTouchFeedback()
    }

    override fun onResume() {
        super.onResume()
        (this as? FlowScreen)?.holder?.setNavigator(flowNavigator)
    }

    override fun onPause() {
        (this as? FlowScreen)?.holder?.removeNavigator()
        super.onPause()
    }

    /** Pads the views clear of the system bars; called once the view exists. */
    open fun applyInsets() = Unit

    /** The container of the screens shown inside this one. */
    open fun childContainerId(): Int = (this as? FlowScreen)?.containerId ?: View.NO_ID

    /** A hook for the touch feedback of a screen's views, run once the view is created. */
    open fun setupTouchFeedback() = Unit

    /** What the screen does on the system's back. */
    open fun onBackPressed() = Unit

    fun <T> getComponent(type: Class<T>): T =
        Components.find(this, type) ?: error("No ${type.simpleName} for ${javaClass.simpleName}")

    fun <T> hasComponent(type: Class<T>): Boolean = Components.find(this, type) != null

    /**
     * Throws a NullPointerException when the application has no component.
     */
    fun appComponent(): AppComponent = (requireContext().applicationContext as ObterelApplication).getAppComponent()!!

    /** The component of the screen this one is shown in: the nearest parent's, else the app's. */
    fun parentComponent(): ParentComponent =
        parentFragment?.let { Components.find(it, ParentComponent::class.java) } ?: appComponent()

    /** Opens the phone's dialer with the number. */
    fun callPhone(phone: String?) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun hostContext(): Context = requireContext()

    fun requireMainActivity(): MainActivity = requireActivity() as MainActivity

    /** Shows or hides the main screen's bottom navigation, for a screen shown inside the main screen. */
    fun setNavBarVisible(visible: Boolean) = requireMainActivity().setBottomNavigationVisible(visible)

    fun fragmentContext(): Context = requireContext()

    /** Hooks for the parts of a screen's view, run in this order once the view is created. */
    open fun setupTitle() = Unit

    open fun setupNavigationInsets() = Unit

    open fun setupViews() = Unit

    open fun showMessage(message: String?) = toast(message.orEmpty())

    fun showMessage(@StringRes resId: Int) = toast(getString(resId))

    /** Tells the user that something failed, with the failure's text when there is one. */
    open fun showError(message: String?) = toast(message ?: getString(R.string.error_common))

    /**
     * Goes to the Throwable overload, so a subclass override of showError(Throwable) handles these
     * errors too.
     */
    fun handleError(e: Throwable) = showError(e)

    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

    /** Tells the user that something failed, with the error's message when it has one. */
    open fun showError(e: Throwable) {
        Toast.makeText(requireContext(), e.message ?: getString(ru.obterel.android.R.string.error_common), Toast.LENGTH_LONG).show()
    }

    open fun showError() {
        Toast.makeText(requireContext(), ru.obterel.android.R.string.error_common, Toast.LENGTH_LONG).show()
    }

    fun showError(resId: Int) {
        // Shows the text of the given string resource as a long toast.
        Toast.makeText(requireContext(), resId, Toast.LENGTH_LONG).show()
    }
}
