package validation

/** Masks of the values users type in. */
object ValidationRules {
    /** A Russian phone number: +7 and ten digits. */
    fun phoneSlots(): String = "+7 (___) ___-__-__"
}
