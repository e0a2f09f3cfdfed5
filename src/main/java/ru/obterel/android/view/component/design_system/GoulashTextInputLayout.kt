/*
 * A Material text field that replaces the built-in outline with one it paints itself. The
 * constructor zeroes the library's box stroke widths. onSizeChanged computes the rounded
 * rectangle. draw strokes it on top of the children in a color picked from the enabled, focus and
 * error state. An optional red " *" is appended to the hint once, from the isAsteriskEnabled XML
 * attribute or from setNeedShowRequiredSymbol, when a child is added. The remaining members pass
 * text, listeners and a phone mask through to the inner EditText, which is null until a child is
 * added.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout

import mask.PhoneMask
import ru.goulash.sytyikorol.R

class GoulashTextInputLayout : TextInputLayout {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.TextInputLayoutAttr
    ) : super(context, attrs, defStyleAttr) {

        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.GoulashTextInputLayout, 0, 0)

        // With only secondary constructors, the property initializers below run before this body,
        // so the value read here is not reset to false by them.
        isAsteriskEnabled = typedArray.getBoolean(R.styleable.GoulashTextInputLayout_isAsteriskEnabled, false)

        typedArray.recycle()

        val defaultColor = ContextCompat.getColorStateList(context, R.color.mono_400)

        setDefaultHintTextColor(defaultColor)

        // Zero widths hide the library's own stroke, so the outline painted in draw is the only
        // one shown.
        setBoxStrokeWidthFocused(0)
        setBoxStrokeWidth(0)

        hintColor = defaultStrokeColor
    }

    /**
     * Uses the system display density; at density 2.75 the stroke is 2.75px and the corner radius
     * 41.25px.
     */
    private val strokeWidth = 1f * ANDROID_DENSITY
    private val cornerRadius = 15f * ANDROID_DENSITY
    private val boxRect = RectF()

    private var hintColor = -1

    @ColorInt
    private val defaultStrokeColor: Int = ContextCompat.getColor(context, R.color.mono_300)

    @ColorInt
    private val transparentColor: Int = ContextCompat.getColor(context, android.R.color.transparent)

    @ColorInt
    private val focusedStrokeColor: Int = ContextCompat.getColor(context, R.color.mono_900)

    @ColorInt
    private val errorColor: Int = ContextCompat.getColor(context, R.color.color_red_dark3)

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@GoulashTextInputLayout.strokeWidth
    }

    private var isAsteriskEnabled: Boolean = false
    private var asteriskAdded: Boolean = false
    private var sizeReady: Boolean = false

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // Runs on every child added; asteriskAdded keeps it to one append, taken from whatever
        // hint is set when the first suitable call arrives.
        addRequiredAsterisk(isAsteriskEnabled, hint)
    }

    // Appends a colored " *" to the hint once, marking the field as required.
    private fun addRequiredAsterisk(isNeeded: Boolean, hint: CharSequence?) {
        // A null or empty hint leaves asteriskAdded false, so a later call with a real hint can
        // still add the mark.
        if (isNeeded && !hint.isNullOrEmpty() && !asteriskAdded) {
            asteriskAdded = true
            val modifiedHint = SpannableStringBuilder()
            modifiedHint.append(hint)
            val colorSpan = ForegroundColorSpan(errorColor)

            // For hint "Name" the span covers indices 4 to 6, coloring only " *" in errorColor.
            val startIndex = modifiedHint.length
            modifiedHint.append(" *")
            val endIndex = modifiedHint.length

            modifiedHint.setSpan(colorSpan,
                startIndex,
                endIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            this@GoulashTextInputLayout.hint = SpannedString(modifiedHint)
        }
    }

    override fun draw(canvas: Canvas) {
        // Painting after super puts the outline above the children.
        super.draw(canvas)

        strokePaint.color = getColorDependsOnState()
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, strokePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Insets each side by padding plus the stroke width; for w=400, zero padding and a 3px
        // stroke, left is 3 and right 397. The bottom follows the EditText's measured height, or h
        // minus bottom padding when there is no EditText.
        boxRect.set(
            paddingLeft + strokeWidth,
            paddingTop + strokeWidth,
            w - paddingRight - strokeWidth,
            (editText?.measuredHeight ?: h - paddingBottom) - strokeWidth
        )
        sizeReady = true
    }

    @ColorInt
    private fun getColorDependsOnState(): Int {
        return when {
            // The focus color applies only while no error shows. When enabled with an error,
            // errorColor wins even with focus. A disabled field always gets defaultStrokeColor.
            isEnabled && editText?.isFocused == true && !isErrorEnabled -> focusedStrokeColor
            isEnabled && isErrorEnabled -> errorColor
            !isEnabled -> defaultStrokeColor
            else -> defaultStrokeColor
        }
    }

    /** The field's text. */
    val text: Editable? get() = editText?.text

    fun setText(text: CharSequence?) {
        editText?.setText(text)
    }

    /** Marks the field as failed (true) or clears the mark. */
    fun setErrorState(isError: Boolean) {
        isErrorEnabled = isError
        // Forces a redraw so draw picks the new stroke color at once.
        invalidate()
    }

    /** Adds the red " *" of a required field to the hint. */
    fun setNeedShowRequiredSymbol(isNeeded: Boolean) {
        // Has an effect only while no asterisk has been added and the hint is non-empty.
        isAsteriskEnabled = isNeeded
        addRequiredAsterisk(isNeeded, hint)
    }

    /** Listens to the text as the user changes it. */
    fun onTextChanged(listener: (CharSequence) -> Unit) {
        // A null text reaches the listener as an empty string.
        setOnTextChanged { text, _, _, _ -> listener(text ?: "") }
    }

    fun setOnTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        // Each call adds another watcher alongside earlier ones; nothing is registered while
        // editText is null.
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listener(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /** Listens to the text as the user changes it, with the change's place, as a TextWatcher hears it. */
    fun doOnTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) = setOnTextChanged(listener)

    /** Keeps the text in the mask's form as the user types. */
    fun addFormatWatcher(mask: PhoneMask) {
        // Like the other listeners, this does nothing if no EditText has been added yet.
        editText?.addTextChangedListener(mask)
    }

    companion object {
        private val ANDROID_DENSITY: Float = Resources.getSystem().displayMetrics.density
    }
}
