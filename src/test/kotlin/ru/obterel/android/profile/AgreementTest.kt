package ru.obterel.android.profile

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ru.obterel.android.AppScreens
import ru.obterel.android.R
import ru.obterel.android.view.component.design_system.GoulashToolbar
import ru.obterel.android.view.fragment.AgreementFragment
import vg.InfoPageType

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AgreementTest.DarkeningWebView::class], instrumentedPackages = ["androidx.webkit"])
class AgreementTest {

    /** Robolectric has no WebView APK: this stands for one that lets pages be darkened. */
    @Implements(WebSettingsCompat::class)
    class DarkeningWebView {
        companion object {
            @JvmStatic
            @Implementation
            fun setAlgorithmicDarkeningAllowed(settings: WebSettings, allow: Boolean) {}
        }
    }

    private val t = ProfileTesting()

    @Test
    fun infoPageIsShownWithItsTitleAndALoadErrorOffersRetry() {
        t.launch()
        t.backend.failNext("info/page/2", 500)
        val screen = t.open<AgreementFragment>(AppScreens.infoPage(InfoPageType.AGREEMENT))
        val error = screen.view<View>(R.id.internetConnectionError)
        t.await { error.visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.view<View>(R.id.pageView).visibility)

        t.click(screen.view(R.id.retryButton))

        t.await { screen.view<View>(R.id.pageView).visibility == View.VISIBLE }
        assertEquals(View.GONE, error.visibility)
        assertEquals("Пользовательское соглашение", screen.view<GoulashToolbar>(R.id.toolbar).titleText)
        val page = shadowOf(screen.view<WebView>(R.id.webView)).lastLoadData
        assertTrue(page.data.contains("<h1>Пользовательское соглашение</h1>"))
        assertEquals("text/html; charset=utf-8", page.mimeType)
    }
}
