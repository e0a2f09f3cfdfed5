/*
 * Builds the same lazy per-view binding delegate as viewBinding. Here the destroy observer is
 * added on the first read for each view, and it hands onRelease the binding made for that view.
 */
package base

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

object ViewBindingUtils {

    /**
     * The binding of the fragment's view, bound on first use for each view; onRelease gets it when
     * that view is destroyed.
     */
    fun <T> viewBinding(fragment: Fragment, bind: (View) -> T, onRelease: ((T) -> Unit)? = null): ReadOnlyProperty<Fragment, T> =
        object : ReadOnlyProperty<Fragment, T> {
            private var view: View? = null
            private var binding: T? = null

            override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
                // Reads the view from the captured fragment, not from thisRef.
                val current = fragment.requireView()
                if (current !== view) {
                    view = current
                    val bound = bind(current)
                    binding = bound
                    // Added only when a new view is first bound, so each view gets one observer. A
                    // view whose binding is never read gets none, and onRelease never runs for it.
                    // bound is captured, so the callback receives that view's binding and not a
                    // later one.
                    fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) onRelease?.invoke(bound)
                    })
                }
                @Suppress("UNCHECKED_CAST")
                return binding as T
            }
        }
}
