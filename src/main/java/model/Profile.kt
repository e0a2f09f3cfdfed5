package model

/**
 * The customer's profile: user/profile answers with the whole user.
 */
typealias Profile = UserInfo
