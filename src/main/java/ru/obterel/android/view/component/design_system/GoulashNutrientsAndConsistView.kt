/*
 * Turns a Model into the view's text. It writes one formatted nutrient line when any per-100 value
 * is known, then the composition, joined by a newline.
 */
package ru.obterel.android.view.component.design_system

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import ru.obterel.android.R

/** The nutrients per 100 g and in all, and the composition, as text. */
class GoulashNutrientsAndConsistView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    data class Model(
        val fats: Float?,
        val proteins: Float?,
        val energy: Float?,
        val carbohydrates: Float?,
        val fatsTotal: Float?,
        val proteinsTotal: Float?,
        val energyTotal: Float?,
        val carbohydratesTotal: Float?,
        val consist: String,
        val weight: String?
    ) {
        /**
         * Looks only at the per-100 values. Totals do not count, so a model with only totals
         * counts as empty.
         */
        fun isNutrientsEmpty(): Boolean = listOf(fats, proteins, energy, carbohydrates).all { it == null }
    }

    fun setModel(model: Model) {
        val lines = mutableListOf<String>()
        if (!model.isNutrientsEmpty()) {
            // Unknown values print as 0. For example, fats null and proteins 5 give a line with 0
            // for fats and 5 for proteins.
            lines += context.getString(
                R.string.product_nutrients, model.energy ?: 0f, model.proteins ?: 0f, model.fats ?: 0f, model.carbohydrates ?: 0f
            )
        }
        if (model.consist.isNotEmpty()) lines += model.consist
        // With no nutrients and an empty composition, the text becomes empty.
        text = lines.joinToString("\n")
    }
}
