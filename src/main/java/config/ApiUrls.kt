/*
 * Both getters read the system property on every access, so a property set while the app runs
 * takes effect on the next read.
 */
package config

/**
 * The backend addresses. The JVM system properties obterel.api.url and obterel.sbp.url point the
 * app at another server (the backend replacement on this machine); the app's own URLs are the
 * defaults.
 */
object ApiUrls {
    val shop: String get() = System.getProperty("obterel.api.url") ?: "https://shop-mobile.example/api/"
    val sbp: String get() = System.getProperty("obterel.sbp.url") ?: "https://qr.nspk.ru/"
}
