package mask

import android.text.TextWatcher

/** Keeps a field's text in the phone number's slots as the user types. */
interface PhoneMask : TextWatcher
