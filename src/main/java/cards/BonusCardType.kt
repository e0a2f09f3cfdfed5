package cards

/** The info page about a bonus card. */
typealias BonusCardType = vg.InfoPageType
