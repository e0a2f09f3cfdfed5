/*
 * Price-and-count widget built in code. It stays GONE until setPrice is first called, and each
 * setter stores one value and redraws all four child views. The price text also works as the first
 * increment button. The caller owns the count: taps only reach the listeners, and the shown count
 * changes only through setCount.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import ru.obterel.android.R
import utils.PriceFormatter

/**
 * A product's price and its count in the cart: the price alone (a tap adds one), or - count + once
 * the cart holds some. A product with modifiers shows "from" before its price. Hidden until it has
 * a price.
 */
class CounterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val minus = Button(context).apply { id = R.id.counter_minus; text = "−" }
    private val count = TextView(context).apply { id = R.id.counter_count; gravity = Gravity.CENTER }
    private val plus = Button(context).apply { id = R.id.counter_plus; text = "+" }
    private val price = TextView(context).apply { id = R.id.counter_price; gravity = Gravity.CENTER }

    private var priceValue = 0.0
    private var discountPrice: Float? = null
    private var hasModifiers = false
    private var countValue = 0

    init {
        visibility = GONE
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(minus)
        addView(count)
        addView(plus)
        addView(price)
        render()
    }

    fun setPrice(value: Double) {
        // Only this call makes the view visible, and no setter hides it again.
        visibility = VISIBLE
        priceValue = value
        render()
    }

    fun setDiscountPrice(value: Float?) {
        discountPrice = value
        render()
    }

    fun setHaveModifiers(value: Boolean) {
        hasModifiers = value
        render()
    }

    fun setCount(value: Int) {
        countValue = value
        render()
    }

    fun setOnIncrementButtonClickListener(listener: (View) -> Unit) {
        plus.setOnClickListener(listener)
        // The price shares the plus listener, so tapping it while count is zero adds the first
        // item.
        price.setOnClickListener(listener)
    }

    fun setOnDecrementButtonClickListener(listener: (View) -> Unit) {
        minus.setOnClickListener(listener)
    }

    private fun render() {
        // A non-null discount replaces the base price, and setDiscountPrice(null) switches back to
        // the base price.
        val shown = PriceFormatter.formatPrice(discountPrice ?: priceValue)
        price.text = if (hasModifiers) context.getString(R.string.price_from, shown) else shown
        count.text = countValue.toString()
        // Example: count 0 shows only the price; count 2 hides the price and shows minus, 2 and
        // plus.
        val inCart = countValue > 0
        minus.visibility = if (inCart) View.VISIBLE else View.GONE
        count.visibility = if (inCart) View.VISIBLE else View.GONE
        plus.visibility = if (inCart) View.VISIBLE else View.GONE
        price.visibility = if (inCart) View.GONE else View.VISIBLE
    }
}
