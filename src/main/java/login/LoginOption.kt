package login

import vg.AuthType

/** One sign-in channel in the list; id tells the rows apart. */
data class LoginOption(
    val id: Int,
    val authType: AuthType,
    var isSelected: Boolean
)
