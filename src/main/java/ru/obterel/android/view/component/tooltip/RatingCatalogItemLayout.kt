/*
 * A vertical stack of a close cross and one text of rows, one row per score from the highest down,
 * each formatted by a string resource.
 */
package ru.obterel.android.view.component.tooltip

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import ru.obterel.android.R

/** How many gave each score, from 5 down to 1, with a cross that closes it. */
class RatingCatalogItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** count: all the scores; list: how many gave 1..5. */
    data class Score(val count: Int, val list: List<Int>)

    private val cross = TextView(context).apply { text = "×" }
    private val rows = TextView(context)

    init {
        orientation = VERTICAL
        addView(cross)
        addView(rows)
    }

    fun setScore(score: Score) {
        // Position 0 holds the votes for 1, so the rows are reversed. For example, [1, 0, 2, 3,
        // 10] lists score 5 with 10 votes first and score 1 with 1 vote last. An empty list gives
        // empty text.
        rows.text = score.list.withIndex().reversed().joinToString("\n") { (index, votes) ->
            context.getString(R.string.product_score_row, index + 1, votes)
        }
    }

    fun setOnCrossClickListener(listener: () -> Unit) {
        cross.setOnClickListener { listener() }
    }
}
