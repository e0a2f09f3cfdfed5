/*
 * Model of the bonus program. It is Serializable, as are its nested Card and Level, so the whole
 * tree can be serialized.
 */
package model

import java.io.Serializable

/**
 * The bonus program: its rules, cards and levels.
 */
data class BonusProgram(
    val title: String? = null,
    val description: String? = null,
    val days: Int = 0,
    val cards: List<Card> = emptyList(),
    val levels: List<Level> = emptyList(),
    /** The words of the description that link to the bonus card page. */
    val linkText: String = "",
    val linkStart: Int = 0
) : Serializable {

    /**
     * A bonus card with its title, description and image.
     */
    data class Card(
        val id: Int = 0,
        val title: String? = null,
        val description: String? = null,
        val imageUrl: String? = null
    ) : Serializable

    /**
     * A level of the program; sum may be null, and percent defaults to 0.
     */
    data class Level(
        val id: Int = 0,
        val title: String? = null,
        val sum: Float? = null,
        val percent: Int = 0
    ) : Serializable
}
