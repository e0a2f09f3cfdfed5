/*
 * Countries the app may serve; AppConfig.Region.current picks the one in use.
 */
package util

enum class Country { RU, KZ, AE }
