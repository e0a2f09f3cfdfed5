/*
 * Adapts SpannableTextFormatter to the MaskFormatter interface, built from a slots string or from
 * a PhoneRegion's slots.
 */
package mask

import formatter.SpannableTextFormatter
import phone.PhoneRegion

/** A mask of slots; terminated masks end after the last filled slot. */
class MaskBuilder(slots: String, terminated: Boolean) : MaskFormatter {

    /**
     * Auto-formatting is switched on only for masks that are not terminated.
     */
    private val formatter = SpannableTextFormatter.create(slots).apply { setAutoFormat(!terminated) }

    constructor(region: PhoneRegion, terminated: Boolean) : this(region.slots, terminated)

    /**
     * A null text is inserted as an empty string.
     */
    override fun insertFront(text: CharSequence?) = formatter.insert(text ?: "")

    /** The slots take no more digits than they have, whatever this says. */
    override fun setForbidInputWhenFilled(forbid: Boolean) = Unit

    override fun toUnformattedString(): String = formatter.toUnformattedString()

    override fun toString(): String = formatter.toString()

    companion object {
        // Shorthand for a terminated mask.
        fun createTerminated(slots: String) = MaskBuilder(slots, true)
    }
}
