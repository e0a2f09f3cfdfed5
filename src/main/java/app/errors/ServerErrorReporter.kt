/*
 * Sends a log record to the server when an HTTP call fails with status 500. reportException asks
 * buildErrorBody for a record, which is null for any other status, and passes a non-null record to
 * sendErrorLog. The record holds a service name cut from the shop base URL, the level "error", the
 * failed request's URL plus the HTTP message, and the device token. Sending goes through a
 * LogMethods client that is created lazily on the io scheduler.
 */
package app.errors

import rx.SchedulersProvider
import credentials.CredentialStore
import config.ApiUrls
import request.ErrorLogRequest
import retrofit2.HttpException
import ru.obterel.android.data.net.LogMethods

class ServerErrorReporter(
    private val credentialStore: CredentialStore,
) {
    /**
     * Built on first use, so no log client exists until a 500 is actually reported.
     */
    private val logMethods: LogMethods by lazy { LogMethodsFactory.create() }

    private fun buildErrorBody(exception: HttpException): ErrorLogRequest? {
        return if (exception.code() == 500) {
            // Service name is the first host label of the API base URL
            val service = ApiUrls.shop
                .substring(
                    ApiUrls.shop.indexOf("//") + 2,
                    ApiUrls.shop.indexOf('.')
                )
            val desc = describeException(exception)
            val deviceToken = credentialStore.deviceToken()
            ErrorLogRequest(service, "error", desc, deviceToken)
        } else {
            null
        }
    }

    private fun describeException(exception: HttpException): String {
        // The !! throws if the exception carries no response, before any record is built.
        return exception.response()!!.raw().request.url.toString() + " " + exception.message()
    }

    private fun sendErrorLog(bodyLog: ErrorLogRequest) {
        // The send runs on the io scheduler and the returned subscription is not kept, so the
        // caller neither waits for it nor can cancel it.
        logMethods.logInternalServerError(bodyLog).subscribeOn(SchedulersProvider.io()).subscribe()
    }

    fun reportException(exception: HttpException) {
        // A null body means the status was not 500, so nothing is sent.
        val bodyLog = buildErrorBody(exception) ?: return
        if (exception.code() == 500) {
            sendErrorLog(bodyLog)
        }
    }
}
