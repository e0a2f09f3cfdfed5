/*
 * These are the getters a flow screen's component calls to reach app-wide objects, such as the
 * cache and the network methods, without depending on the whole app component.
 */
package di

import android.content.Context
import credentials.CredentialStore
import ng.SocketAuthSubject
import ru.obterel.android.data.cache.AppCache
import ru.obterel.android.data.net.ApiMethods

/**
 * What the app component gives the components of flow screens: all but the app's router, as a
 * flow has its own.
 */
interface FlowDependencies {
    fun context(): Context

    fun appCache(): AppCache

    fun credentialStore(): CredentialStore

    fun apiMethods(): ApiMethods

    fun socketAuthSubject(): SocketAuthSubject
}
