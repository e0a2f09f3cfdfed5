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
        t.backend.failNext("info/page/2", 500)
        val screen = t.open<AgreementFragment>(AppScreens.infoPage(InfoPageType.AGREEMENT))
        val page = screen.view<View>(R.id.pageView)
        val error = screen.view<View>(R.id.internetConnectionError)
        t.await { error.isShown }
        assertFalse(page.isShown)

        t.click(screen.view(R.id.retryButton))

        t.await { page.isShown }
        assertFalse(error.isShown)
        assertEquals("Пользовательское соглашение", screen.view<GoulashToolbar>(R.id.toolbar).titleText)
        val loaded = shadowOf(screen.view<WebView>(R.id.webView)).lastLoadData
        assertTrue(loaded.data.contains("<h1>Пользовательское соглашение</h1>"))
    }
}
