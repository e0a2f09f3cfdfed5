package og

/** The bonus program, under the name the older screens use. */
typealias BonusProgramInfo = model.BonusProgram
