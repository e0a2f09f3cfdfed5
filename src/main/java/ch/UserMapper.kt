/*
 * Copies user fields into the editable profile and back into a request. On the way back only the
 * birthday and gender are reshaped.
 */
package ch

import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import model.UserInfo
import model.UserProfile
import request.ProfileRequest

/** Turns the backend's user into the editable profile and back into a profile request. */
class UserMapper @Inject constructor() {

    fun toEditable(user: UserInfo) = UserProfile(
        firstName = user.name,
        email = user.email,
        phone = user.phone,
        gender = user.gender,
        birthDate = user.birthday,
        newsletter = user.newsletter,
        smsNotifications = user.smsNotifications,
        isBirthDateEditable = user.isBirthdayEditable,
        isBirthDateRequired = user.isBirthdayRequired
    )

    /**
     * Gender 0 or null is sent as null; any other value goes as its number in text, e.g. 2 → "2".
     */
    fun toRequest(profile: UserProfile) = ProfileRequest(
        name = profile.firstName,
        phone = profile.phone,
        email = profile.email,
        birthday = profile.birthDate?.let { format().format(it) },
        gender = profile.gender?.takeIf { it != 0 }?.toString(),
        newsletter = profile.newsletter,
        smsNotifications = profile.smsNotifications
    )

    /**
     * A new formatter on each call, since SimpleDateFormat isn't thread-safe and can't be shared.
     * Locale.US keeps the digits Latin on any device locale.
     */
    companion object {
        /** The backend's birthday format. */
        fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
