/*
 * A compile-time constant that keeps tester mode off in this build.
 */
package config

object TesterOptions {
    /**
     * Tester mode exists only in testers' builds.
     */
    const val TESTER_OPTIONS_AVAILABLE = false
}
