/*
 * Shows one onboarding page whose layout and two-part title come from the arguments written by
 * newInstance. The layout id is read from those arguments when the base class asks for layoutId.
 * Once the view exists, onViewCreated fills the title TextView with buildTitle, which joins both
 * string resources with one space and colors exactly one part with the highlight color.
 */
package tutorial

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import base.BaseFragment
import ru.obterel.android.R

class OnboardingPageFragment : BaseFragment() {

    /**
     * Read through requireArguments, so the fragment must be built by newInstance; without
     * arguments this getter throws IllegalStateException.
     */
    override val layoutId: Int
        get() = requireArguments().getInt("ru.goulash.sytyikorol.extra.LAYOUT")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each layout passed to newInstance must contain a TextView with the id title.
        view.findViewById<TextView>(R.id.title).text = buildTitle(
            requireArguments().getInt("ru.goulash.sytyikorol.extra.TITLE_PART1"),
            requireArguments().getInt("ru.goulash.sytyikorol.extra.TITLE_PART2"),
            requireArguments().getBoolean("ru.goulash.sytyikorol.extra.TITLE_COLORED1")
        )
    }

    /**
     * Span bounds come from builder.length before and after the colored part is appended. For
     * parts "Hello" and "World", with isTitleColoredPart1 true the span covers 0 to 5; otherwise
     * it covers 6 to 11, after the space at index 5. The result is copied into an immutable
     * SpannedString.
     */
    private fun buildTitle(@StringRes titlePart1: Int, @StringRes titlePart2: Int, isTitleColoredPart1: Boolean): SpannedString {
        val highlightColor = ContextCompat.getColor(requireContext(), R.color.onboarding_title_highlight)
        val builder = SpannableStringBuilder()

        if (isTitleColoredPart1) {
            val highlightSpan = ForegroundColorSpan(highlightColor)
            var spanStart = builder.length
            builder.append(getString(titlePart1))
            builder.setSpan(highlightSpan, spanStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.append(" ")
            builder.append(getString(titlePart2))
        } else {
            builder.append(getString(titlePart1))
            builder.append(" ")
            val highlightSpan = ForegroundColorSpan(highlightColor)
            var spanStart = builder.length
            builder.append(getString(titlePart2))
            builder.setSpan(highlightSpan, spanStart, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return SpannedString(builder)
    }

    companion object {
        fun newInstance(@LayoutRes onboardingLayout: Int ,@StringRes titlePart1: Int, @StringRes titlePart2: Int, isTitleColoredPart1: Boolean) = OnboardingPageFragment().apply {
            // Sized for the four entries that layoutId and onViewCreated read back.
            arguments = Bundle(4).apply {
                putInt("ru.goulash.sytyikorol.extra.LAYOUT", onboardingLayout)
                putInt("ru.goulash.sytyikorol.extra.TITLE_PART1", titlePart1)
                putInt("ru.goulash.sytyikorol.extra.TITLE_PART2", titlePart2)
                putBoolean("ru.goulash.sytyikorol.extra.TITLE_COLORED1", isTitleColoredPart1)
            }
        }
    }
}
