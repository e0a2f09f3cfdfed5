// Stand-in for AppMetrica's configuration (an analytics service on its maker's servers, not
// rebuilt here).
package com.yandex.metrica

class YandexMetricaConfig private constructor(val apiKey: String) {
    class Builder internal constructor(private val apiKey: String) {
        /**
         * Ignored; AppMetrica's builder toggles crash reporting by it.
         */
        fun withCrashReporting(enabled: Boolean) = this

        fun withLocationTracking(enabled: Boolean) = this

        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}
