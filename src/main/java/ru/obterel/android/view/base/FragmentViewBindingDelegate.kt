package ru.obterel.android.view.base

import android.view.View
import androidx.fragment.app.Fragment
import base.ViewBindingUtils
import kotlin.properties.ReadOnlyProperty

/** The binding of a fragment's view, bound on first use and again for each new view. */
class FragmentViewBindingDelegate<T>(fragment: Fragment, bind: (View) -> T) :
    ReadOnlyProperty<Fragment, T> by ViewBindingUtils.viewBinding(fragment, bind)
