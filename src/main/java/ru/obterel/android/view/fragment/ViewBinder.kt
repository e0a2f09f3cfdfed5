/*
 * Binds a root view to the rating layout's generated binding, and the fragment passes it to
 * viewBinding.
 */
package ru.obterel.android.view.fragment

import android.view.View
import ru.obterel.android.databinding.FragmentOrderRatingRedesignBinding

internal object ViewBinder : (View) -> FragmentOrderRatingRedesignBinding {
    override fun invoke(view: View): FragmentOrderRatingRedesignBinding {
        return  FragmentOrderRatingRedesignBinding.bind(view)
    }
}
