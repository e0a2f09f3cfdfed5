/*
 * Opens the agreement info page with its first load failing, then retries and checks the toolbar
 * title and the HTML handed to the WebView. The DarkeningWebView shadow replaces
 * WebSettingsCompat's setAlgorithmicDarkeningAllowed with an empty static method, and
 * androidx.webkit is listed as instrumented so Robolectric can apply that shadow.
 */
package ru.obterel.android.profile

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import androidx.appcompat.widget.Toolbar
import ru.obterel.android.view.fragment.AgreementFragment
import vg.InfoPageType

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AgreementTest.DarkeningWebView::class], instrumentedPackages = ["androidx.webkit"])
class AgreementTest {

    /** Robolectric has no WebView APK: this stands for one that lets pages be darkened. */
    @Implements(WebSettingsCompat::class)
    class DarkeningWebView {
        companion object {
            /**
             * JvmStatic makes the shadow method static, matching the static method it replaces.
             */
            @JvmStatic
            @Implementation
            fun setAlgorithmicDarkeningAllowed(settings: WebSettings, allow: Boolean) {}
        }
    }

    private val t = ProfileTesting()

    @Test
    fun infoPageIsShownWithItsTitleAndALoadErrorOffersRetry() {
        // Only the first page request fails, so the retry gets the page.
        t.backend.failNext("info/page/2", 500)
        val screen = t.open<AgreementFragment>(AppScreens.infoPage(InfoPageType.AGREEMENT))
        val page = screen.view<View>(R.id.page_view)
        val error = screen.view<View>(R.id.internet_connection_error)
        t.await { error.isShown }
        assertFalse(page.isShown)

        t.click(screen.view(R.id.retry_button))

        t.await { page.isShown }
        assertFalse(error.isShown)
        assertEquals("Пользовательское соглашение", screen.view<Toolbar>(R.id.toolbar).title)
        // The shadow WebView records the last loadDataWithBaseURL call, whose data holds the page
        // HTML.
        val loaded = shadowOf(screen.view<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("<p>Условия заказа еды.</p>"))
    }
}
