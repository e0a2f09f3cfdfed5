/*
 * A promo-code entry field that starts collapsed behind a hint and reports the typed code to one
 * listener. Tapping the hint, or calling startEditing, reveals the label and text field, focuses
 * it and asks for the soft keyboard. Every text change shows the clear button and enables apply
 * only when text is present, and it resets the background to the brand tint. A caller can mark a
 * rejected code with updateBackground(false), and that tint lasts until the next edit. Disabling,
 * directly or through setLoading, locks the field and its buttons together.
 */
package ru.obterel.android.view.component

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import ru.obterel.android.databinding.PromoInputBinding
import ru.obterel.android.R

class PromoInput @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defaultStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defaultStyleAttr) {
    private val binding: PromoInputBinding = PromoInputBinding.inflate(LayoutInflater.from(context), this)
    private var listener: OnApplyPromoListener? = null

    init {
        applyBackground()
        bindListeners()
    }

    private fun applyBackground() {
        setBackgroundResource(R.drawable.promo_input)
    }

    private fun bindListeners() {
        binding.startPromoHint.setOnClickListener(::onStartPromoClick)

        binding.promoET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The updateBackground(true) call on every edit clears any earlier error tint as
                // soon as the user types.
                val hasText = s.toString().isNotEmpty()

                binding.clearTextBtn.visibility = if (hasText) View.VISIBLE else View.GONE
                binding.applyBtn.isEnabled = hasText
                updateBackground(true)
            }
        })
        binding.clearTextBtn.setOnClickListener(::onClearClick)
        binding.applyBtn.setOnClickListener(::onApplyClick)
    }

    fun setOnApplyPromoClickListener(listener: OnApplyPromoListener) {
        this.listener = listener
    }

    private fun onApplyClick(view: View) {
        // The code is passed exactly as typed, without trimming, and nothing happens when no
        // listener is set.
        listener?.onApplyPromo(getPromo())
    }

    private fun onClearClick(view: View) {
        // Setting empty text fires the watcher, which hides this clear button and disables apply.
        binding.promoET.setText("")
    }

    private fun isPromoEmpty(): Boolean = getPromo().isEmpty()

    private fun onStartPromoClick(view: View) {
        showPromoInput()
    }

    private fun showPromoInput() {
        binding.startPromoHint.visibility = View.GONE
        binding.promoTIL.visibility = View.VISIBLE
        binding.label.visibility = View.VISIBLE
        showKeyboard(binding.promoET)
    }

    private fun showKeyboard(editText: EditText) {
        // Focus comes first because showSoftInput acts on the view that currently has input focus.
        editText.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    private fun getPromo(): String = binding.promoET.text.toString()

    private fun createTintFilter(color: Int): ColorFilter? {
        // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so the
        // background keeps its shape.
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
    }

    fun startEditing() {
        showPromoInput()
    }

    fun updateBackground(isSuccess: Boolean) {
        // A new drawable is fetched and tinted on each call: true uses brand_secondary_default and
        // false uses danger_text.
        val backgroundDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.promo_input)

        if (isSuccess) {
            val markerColor = ResourcesCompat.getColor(resources, R.color.brand_secondary_default, null)
            backgroundDrawable?.colorFilter = createTintFilter(markerColor)
        } else {
            val dangerColor = ResourcesCompat.getColor(resources, R.color.danger_text, null)
            backgroundDrawable?.colorFilter = createTintFilter(dangerColor)
        }

        this.background = backgroundDrawable
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.promoET.isEnabled = enabled
        // This follows the same rule as the text watcher, further gated on enabled, so re-enabling
        // restores the apply and clear buttons from the current text.
        binding.applyBtn.isEnabled = enabled && !isPromoEmpty()
        binding.startPromoHint.isEnabled = enabled
        binding.clearTextBtn.visibility = if (enabled && !isPromoEmpty()) View.VISIBLE else View.GONE
    }

    /** While a code is being applied, the field takes no input. */
    fun setLoading(loading: Boolean) {
        // Because this goes through the setEnabled override, loading also locks the hint and hides
        // the clear button, and finishing restores them.
        isEnabled = !loading
    }

    interface OnApplyPromoListener {
        fun onApplyPromo(promoCode: String)
    }
}
