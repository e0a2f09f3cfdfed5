package bonus

/** Whether the cart can be paid partly with bonuses, and the percent the orders earn. */
data class BonusSettings(val isEnabled: Boolean, val percent: Int)
