package catalog

/** An ingredient the customer may ask the kitchen to leave out; isChecked: left out. */
data class Comment(val id: Int, val title: String, val isChecked: Boolean)
