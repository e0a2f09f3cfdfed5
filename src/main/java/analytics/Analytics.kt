package analytics

import android.content.Context
import com.yandex.metrica.YandexMetrica

/**
 * Reports the user's actions to the app's analytics service.
 */
object Analytics {
    fun track(context: Context, event: AnalyticsEvent) {
        YandexMetrica.reportEvent(event.name.lowercase())
    }
}
