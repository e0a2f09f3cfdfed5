/*
 * Property delegates that create a fragment's view binding lazily and rebuild it whenever the
 * fragment's view object changes. The second one also runs a callback each time a view is
 * destroyed.
 */
package base

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The binding of a fragment's view, bound on first use and again for each new view.
 */
fun <T> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T> {
        // The view the cached binding was made from; it is compared by identity on each read.
        private var view: View? = null
        private var binding: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            val current = thisRef.requireView()
            // A new view instance, as after the fragment returns from the back stack, gets a fresh
            // binding, and the same view reuses it. requireView throws before onCreateView and
            // after onDestroyView.
            if (current !== view) {
                view = current
                binding = bind(current)
            }
            @Suppress("UNCHECKED_CAST")
            return binding as T
        }
    }

/**
 * The binding of a fragment's view, as viewBinding gives it; onRelease runs each time the
 * fragment's view is destroyed.
 */
fun <T> Fragment.viewBindingWithRelease(bind: (View) -> T, onRelease: () -> Unit): ReadOnlyProperty<Fragment, T> {
    // This is registered when the delegate is created, before any view exists. Each new view
    // lifecycle gets its own ON_DESTROY observer, and a null owner is skipped.
    viewLifecycleOwnerLiveData.observe(this) { owner ->
        owner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) onRelease()
        })
    }
    return viewBinding(bind)
}
