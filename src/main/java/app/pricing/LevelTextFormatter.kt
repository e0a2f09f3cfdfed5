/*
 * Turns a cart or price-time record into a list of PriceLevel values through a lazily created
 * LevelCalculator, finds the level a total falls into, and renders levels as titles, plain text or
 * styled text. A list from levelsForCart or levelsForPriceTime can be searched with findLevel, and
 * the level found can be passed to levelTitle, describeLevel, describeLevelText or buildLevelSpan.
 * The styled variants append a resource prefix followed by a bold amount formatted by
 * PriceFormatter. That amount is either the level's own value or the distance from the total to a
 * threshold or target.
 */
package app.pricing

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.StyleSpan
import formatting.PriceFormatter
import model.Cart
import model.PriceTime
import ru.obterel.android.R

class LevelTextFormatter {

    /**
     * Created on first use and then shared by both list builders.
     */
    private val calculator by lazy { LevelCalculator() }

    /**
     * A missing extra amount counts as 0 and missing price items as an empty list; the base amount
     * is passed unchanged.
     */
    fun levelsForCart(cart: Cart): List<PriceLevel> =
        calculator.calculate(cart.baseAmount(), cart.extraAmount()?.toFloat() ?: 0f, cart.priceItems() ?: emptyList())

    fun levelsForPriceTime(priceTime: PriceTime): List<PriceLevel> =
        calculator.calculate(
            priceTime.baseAmount()?.toFloat() ?: 0f,
            priceTime.extraAmount()?.toFloat() ?: 0f,
            priceTime.priceItems() ?: emptyList()
        )

    /**
     * Returns the first match in list order, so when levels overlap the earlier one wins. Returns
     * null when nothing applies or the list is empty.
     */
    fun findLevel(levels: List<PriceLevel>, totalAmount: Float): PriceLevel? =
        levels.firstOrNull { it.appliesTo(totalAmount) }

    /**
     * Floor and Bottom show their amount with the min title and Top with the max title. Range,
     * Ceiling, Empty and Step share the free title without an amount, and null gives an empty
     * string.
     */
    fun levelTitle(context: Context, level: PriceLevel?): String =
        when (level) {
            PriceLevel.None -> context.getString(R.string.level_title_empty)
            is PriceLevel.Floor -> formatMinLabel(context, level.amount())
            is PriceLevel.Bottom -> formatMinLabel(context, level.amount())
            is PriceLevel.Top -> formatMaxLabel(context, level.amount())
            is PriceLevel.Range -> formatZeroLabel(context)
            is PriceLevel.Ceiling -> formatZeroLabel(context)
            is PriceLevel.Empty -> formatZeroLabel(context)
            is PriceLevel.Step -> formatZeroLabel(context)
            null -> ""
        }

    /**
     * None, Empty and null give empty text. Floor and Bottom show how much is left to reach their
     * amount, while Top and Ceiling show their amount after the free-delivery prefix.
     */
    fun describeLevel(context: Context, level: PriceLevel?, totalAmount: Float): SpannedString =
        when (level) {
            PriceLevel.None -> SpannedString("")
            is PriceLevel.Empty -> SpannedString("")
            is PriceLevel.Floor -> buildDifferenceText(context, totalAmount, level.amount())
            is PriceLevel.Bottom -> buildDifferenceText(context, totalAmount, level.amount())
            is PriceLevel.Top -> buildAmountText(context, level.amount())
            is PriceLevel.Ceiling -> buildAmountText(context, level.amount())
            is PriceLevel.Range -> {
                val builder = SpannableStringBuilder()
                builder.append(
                    context.getString(
                        R.string.price_level_increment,
                        PriceFormatter.format(level.step())
                    )
                )
                // Arguments are evaluated left to right, so the span starts at the length before
                // the amount is appended and ends at the length after it, which makes only the
                // amount bold. With threshold 1000, total 850 and a 12-char prefix, "150" is bold
                // from 12 to 15.
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    builder.length,
                    builder.append(PriceFormatter.format(level.threshold() - totalAmount)).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                SpannedString(builder)
            }

            is PriceLevel.Step -> {
                // Same layout as the Range branch, but with the current-level prefix and no step
                // amount.
                val builder = SpannableStringBuilder()
                builder.append(context.getString(R.string.price_level_current_level))
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    builder.length,
                    builder.append(PriceFormatter.format(level.threshold() - totalAmount)).length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                SpannedString(builder)
            }

            null -> SpannedString("")
        }

    /**
     * Plain-text counterpart of describeLevel for a non-null level. Range, Step and Ceiling show
     * their own amount, Empty shows zero, Top uses the min_basket text, and None gives an empty
     * string.
     */
    fun describeLevelText(context: Context, level: PriceLevel, totalAmount: Float): String =
        when (level) {
            PriceLevel.None -> ""
            is PriceLevel.Floor -> formatDifference(context, totalAmount, level.amount())
            is PriceLevel.Bottom -> formatDifference(context, totalAmount, level.amount())
            is PriceLevel.Range -> formatValue(context, level.amount())
            is PriceLevel.Step -> formatValue(context, level.amount())
            is PriceLevel.Empty -> formatValue(context, 0f)
            is PriceLevel.Ceiling -> formatValue(context, level.amount())
            is PriceLevel.Top -> context.getString(R.string.min_basket, PriceFormatter.format(level.amount()))
        }

    /**
     * When the total falls inside the level, Range and Step show how far the total is from their
     * threshold. When it does not, they show their limit through the target-length text. Every
     * other level type gives empty text in both cases.
     */
    fun buildLevelSpan(context: Context, level: PriceLevel, totalAmount: Float): SpannedString {
        return when {
            level.appliesTo(totalAmount) -> when (level) {
                is PriceLevel.Range -> {
                    val builder = SpannableStringBuilder()
                    builder.append(
                        context.getString(
                            R.string.price_level_increment,
                            PriceFormatter.format(level.step())
                        )
                    )
                    builder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        builder.length,
                        builder.append(PriceFormatter.format(level.threshold() - totalAmount)).length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    SpannedString(builder)
                }

                is PriceLevel.Step -> {
                    val builder = SpannableStringBuilder()
                    builder.append(context.getString(R.string.price_level_current_level))
                    builder.setSpan(
                        StyleSpan(Typeface.BOLD),
                        builder.length,
                        builder.append(PriceFormatter.format(level.threshold() - totalAmount)).length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    SpannedString(builder)
                }

                else -> SpannedString("")
            }

            level is PriceLevel.Range -> SpannedString(formatLimit(context, level.limit()))
            level is PriceLevel.Step -> SpannedString(formatLimit(context, level.limit()))
            else -> SpannedString("")
        }
    }

    companion object {
        /**
         * The bold part is target minus amount: a total of 700 against a target of 1000 shows 300,
         * and a total above the target gives a negative figure.
         */
        private fun buildDifferenceText(context: Context, amount: Float, target: Float): SpannedString {
            val builder = SpannableStringBuilder()
            builder.append(context.getString(R.string.price_level_margin))
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                builder.length,
                builder.append(PriceFormatter.format(target - amount)).length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            return SpannedString(builder)
        }

        /**
         * Unlike buildDifferenceText, the bold part is the target itself, not a difference.
         */
        private fun buildAmountText(context: Context, target: Float): SpannedString {
            val builder = SpannableStringBuilder()
            builder.append(context.getString(R.string.free_delivery))
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                builder.length,
                builder.append(PriceFormatter.format(target)).length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            return SpannedString(builder)
        }

        private fun formatZeroLabel(context: Context) =
            context.getString(R.string.level_title_free)

        private fun formatMinLabel(context: Context, amount: Float) =
            context.getString(R.string.level_title_min_value, PriceFormatter.format(amount))

        private fun formatMaxLabel(context: Context, amount: Float) =
            context.getString(R.string.level_title_max_value, PriceFormatter.format(amount))

        private fun formatLimit(context: Context, amount: Float) =
            context.getString(R.string.level_target_length, PriceFormatter.format(amount))

        /**
         * Uses the same string resource as formatMaxLabel.
         */
        private fun formatValue(context: Context, amount: Float) =
            context.getString(R.string.level_title_max_value, PriceFormatter.format(amount))

        /**
         * Plain form of buildDifferenceText, with the same prefix and the same target minus amount
         * but no styling.
         */
        private fun formatDifference(context: Context, amount: Float, target: Float) =
            "${context.getString(R.string.price_level_margin)}${PriceFormatter.format(target - amount)}"
    }
}
