package extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates the layout for a child of this group, not yet attached to it. */
fun ViewGroup.inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)
