package model

/** The signed-in customer, under the name the newer screens use. */
typealias User = UserInfo
