/*
 * Fixed build settings; Region.current always answers Country.RU in this code.
 */
package util

/** The build's settings. */
object AppConfig {
    object Region {
        /** The country the app serves. */
        fun current(): Country = Country.RU
    }
}
