/*
 * Base of catalog dialogs. The layout comes from getLayoutResId, or 0 when none is given. The
 * height is the screen percentage left after the offset, so an offset of 20 gives 80 percent.
 */
package base

import analytics.Analytics2

/**
 * A catalog dialog: its layout by getLayoutResId, dialogOffset percent of the screen left free
 * above it, and the screen events it reports.
 */
abstract class BaseCatalogDialog : BaseDialogFragment() {

    open val dialogOffset: Int = 0

    open fun getLayoutResId(): Int? = null

    override val layoutId: Int get() = getLayoutResId() ?: 0

    override val height: Int? get() = 100 - dialogOffset

    val analytics = Analytics2()
}
