/*
 * Horizontal cart control whose four views are built in code. The add button with the formatted
 * price shows while count is zero; minus, count and plus show once count is positive. A tap only
 * reports a direction to the listener, true to add and false to remove, and the caller sets count,
 * which redraws. setup, setLoading and the special modes change only enabled state and the add
 * button's text or handler.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ru.obterel.android.R
import utils.PriceFormatter

/**
 * The product card's cart control: "add" with the price while none is in the cart, then minus,
 * the count and plus. An unavailable product gets a disabled control.
 */
class CartButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val addButton = Button(context).apply { id = R.id.cart_button_add }
    val minusButton = Button(context).apply { id = R.id.cart_button_minus; text = "−" }
    val countView = TextView(context).apply { id = R.id.cart_button_count; gravity = Gravity.CENTER }
    val plusButton = Button(context).apply { id = R.id.cart_button_plus; text = "+" }

    private var onCountChange: ((Boolean) -> Unit)? = null
    private var price = ""

    var count: Int = 0
        set(value) {
            field = value
            render()
        }

    init {
        orientation = HORIZONTAL
        addView(addButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(minusButton)
        addView(countView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(plusButton)
        addButton.setOnClickListener { onCountChange?.invoke(true) }
        plusButton.setOnClickListener { onCountChange?.invoke(true) }
        minusButton.setOnClickListener { onCountChange?.invoke(false) }
        render()
    }

    /**
     * This property is initialised after the init block, following declaration order. init does
     * not read it; code moved into init would see false.
     */
    private var isAvailable = true

    fun setup(discount: Double?, price: Double, isAvailable: Boolean) {
        // A non-null discount replaces the price: discount 199.0 with price 249.0 shows 199.0,
        // formatted by PriceFormatter.
        this.price = PriceFormatter.formatPrice(discount ?: price)
        this.isAvailable = isAvailable
        listOf(addButton, minusButton, plusButton).forEach { it.isEnabled = isAvailable }
        addButton.text = if (isAvailable) context.getString(R.string.product_add, this.price) else context.getString(R.string.product_unavailable)
        render()
    }

    fun setOnCountChangeListener(listener: ((Boolean) -> Unit)?) {
        onCountChange = listener
    }

    /** While the cart changes, the control takes no taps. */
    fun setLoading(isLoading: Boolean) {
        // Availability takes precedence: setLoading(false) re-enables the buttons only for an
        // available product.
        listOf(addButton, minusButton, plusButton).forEach { it.isEnabled = isAvailable && !isLoading }
    }

    /** A service product: a plain button that opens its card. */
    fun showServiceItem() {
        // Only the add button is rewired, to this view's own click handling; plus and minus still
        // report count changes.
        addButton.setOnClickListener { performClick() }
    }

    /** A product the card cannot change. */
    fun showDragonItem() {
        // Clearing isAvailable stops later setLoading(false) calls from re-enabling the buttons.
        // The add button's text is left unchanged.
        isAvailable = false
        listOf(addButton, minusButton, plusButton).forEach { it.isEnabled = false }
    }

    private fun render() {
        val inCart = count > 0
        addButton.visibility = if (inCart) GONE else VISIBLE
        minusButton.visibility = if (inCart) VISIBLE else GONE
        plusButton.visibility = if (inCart) VISIBLE else GONE
        countView.visibility = if (inCart) VISIBLE else GONE
        countView.text = count.toString()
    }
}
