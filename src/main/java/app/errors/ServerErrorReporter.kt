package app.errors

import rx.SchedulersProvider
import credentials.CredentialStore
import logs.ErrorLogBody
import retrofit2.HttpException
import ru.obterel.android.network.deprecated.LogMethods

class ServerErrorReporter(
    private val credentialStore: CredentialStore,
) {
    /**
     * Created on the first report only, so unused reporters never invoke the factory.
     */
    private val logMethods: LogMethods by lazy { LogMethodsFactory.create() }

    private fun buildErrorBody(exception: HttpException): ErrorLogBody? {
        return if (exception.code() == 500) {
            // Service name is the first host label of the API base URL
            val service = "https://shop-mobile.example/api/"
                .substring(
                    "https://shop-mobile.example/api/".indexOf("//") + 2,
                    "https://shop-mobile.example/api/".indexOf('.')
                )
            val desc = describeException(exception)
            val deviceToken = credentialStore.deviceToken()
            ErrorLogBody(service, "error", desc, deviceToken)
        } else {
            null
        }
    }

    private fun describeException(exception: HttpException): String {
        return exception.response().raw().request.url.toString() + " " + exception.message()
    }

    private fun sendErrorLog(bodyLog: ErrorLogBody) {
        logMethods.logInternalServerError(bodyLog).D(SchedulersProvider.io()).z()
    }

    fun reportException(exception: HttpException) {
        // Only a 500 yields a body. Every other code returns here and sends nothing.
        val bodyLog = buildErrorBody(exception) ?: return
        if (exception.code() == 500) {
            sendErrorLog(bodyLog)
        }
    }
}
