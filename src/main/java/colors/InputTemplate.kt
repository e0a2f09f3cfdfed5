package colors

/** Input templates: `_` stands for a digit. */
enum class InputTemplate(val pattern: String) {
    /** A Russian phone number. */
    Phone("+7 (___) ___-__-__")
}
