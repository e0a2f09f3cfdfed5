package mask

import formatter.SpannableTextFormatter
import phone.PhoneRegion

/** A mask of slots; terminated masks end after the last filled slot. */
class MaskBuilder(slots: String, terminated: Boolean) : SpannableTextFormatter(slots, terminated), MaskFormatter {

    private var forbidInputWhenFilled = false

    constructor(region: PhoneRegion, terminated: Boolean) : this(region.slots, terminated)

    override fun insertFront(text: CharSequence?) = insertText(text)

    override fun setForbidInputWhenFilled(forbid: Boolean) {
        forbidInputWhenFilled = forbid
    }

    override fun limit(value: String): String = if (forbidInputWhenFilled) super.limit(value) else value

    companion object {
        fun createTerminated(slots: String) = MaskBuilder(slots, true)
    }
}
