package ug

/** How money is shown and paid in the user's region. */
data class LocalizationSettings(val currencySymbol: String?, val banknotes: List<Int>?)
