package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import di.AppComponent
import moxy.MvpAppCompatFragment
import ru.obterel.android.ObterelApplication
import ru.obterel.android.R

/**
 * A screen fragment: inflates its layout and finds its components.
 */
abstract class BaseFragment : MvpAppCompatFragment() {

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    /** The container of the screens shown inside this one. */
    open fun childContainerId(): Int = View.NO_ID

    fun <T> getComponent(type: Class<T>): T =
        Components.find(this, type) ?: error("No ${type.simpleName} for ${javaClass.simpleName}")

    fun <T> hasComponent(type: Class<T>): Boolean = Components.find(this, type) != null

    /** The application's component, for screens that build their own on top of it. */
    fun appComponent(): AppComponent =
        (requireContext().applicationContext as ObterelApplication).getAppComponent()!!

    open fun showMessage(message: String) = toast(message)

    fun showMessage(@StringRes resId: Int) = toast(getString(resId))

    /** Tells the user that something failed, with the failure's text when there is one. */
    fun showError(message: String?) = toast(message ?: getString(R.string.error_common))

    fun handleError(e: Throwable) = showError(e.message)

    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

    /** Tells the user that something failed, with the error's message when it has one. */
    open fun showError(e: Throwable) {
        Toast.makeText(requireContext(), e.message ?: getString(ru.obterel.android.R.string.error_common), Toast.LENGTH_LONG).show()
    }

    open fun showError() {
        Toast.makeText(requireContext(), ru.obterel.android.R.string.error_common, Toast.LENGTH_LONG).show()
    }
}
