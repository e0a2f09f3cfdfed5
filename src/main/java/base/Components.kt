/*
 * Walks outward from a fragment to find a component of the requested type: first the fragment,
 * then each parent fragment, then its activity, and last the application's component. The first
 * match wins. A holder counts only if it is a ComponentProvider whose component is an instance of
 * the type. A nearer provider whose component is of another type does not stop the search.
 * requireContext throws when the fragment is detached, so find must run while it is attached.
 */
package base

import androidx.fragment.app.Fragment
import provider.ComponentProvider
import ru.obterel.android.ObterelApplication

/**
 * Finds the nearest component of a type for a fragment: the fragment itself, its parents, its
 * activity, then the application's component.
 */
internal object Components {
    fun <T> find(fragment: Fragment, type: Class<T>): T? {
        var current: Fragment? = fragment
        while (current != null) {
            ofType(current, type)?.let { return it }
            current = current.parentFragment
        }
        fragment.activity?.let { activity -> ofType(activity, type)?.let { return it } }
        val appComponent = (fragment.requireContext().applicationContext as ObterelApplication).getAppComponent()
        return if (type.isInstance(appComponent)) type.cast(appComponent) else null
    }

    private fun <T> ofType(holder: Any, type: Class<T>): T? {
        val component = (holder as? ComponentProvider<*>)?.getComponent() ?: return null
        return if (type.isInstance(component)) type.cast(component) else null
    }
}
