/*
 * Checks that the id pinned in ResourceIdsSet1 equals R.string.resource_set1 and that both read
 * the same Russian app title. It runs under a plain Application, so none of the app's own startup
 * code is involved.
 */
package ru.obterel.android

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.resources.set1.ResourceIdsSet1
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun pinnedIdAndRNameReadTheSameString() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(R.string.resource_set1, ResourceIdsSet1.resourceId)
        assertEquals(context.getString(R.string.resource_set1), context.getString(ResourceIdsSet1.resourceId))
        assertEquals("Обтерел: доставка еды", context.getString(ResourceIdsSet1.resourceId))
    }
}
