package model

/**
 * An info page (agreement, rules) as HTML.
 */
data class InfoPage(
    val id: Int = 0,
    val title: String? = null,
    val content: String = ""
)
