/*
 * Wraps FragmentViewBindingDelegate construction so a fragment gets a binding delegate from a bind
 * function, such as a generated binding's bind method.
 */
package viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import ru.obterel.android.view.base.FragmentViewBindingDelegate

object FragmentBindingUtils {
    /** The binding of the fragment's view, bound on first use for each view. */
    fun <T> viewBinding(fragment: Fragment, bind: (View) -> T): FragmentViewBindingDelegate<T> =
        FragmentViewBindingDelegate(fragment, bind)
}
