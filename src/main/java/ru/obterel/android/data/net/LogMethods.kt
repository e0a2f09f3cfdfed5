/*
 * Posts an ErrorLogRequest to mobile-log through Retrofit; the Unit reply tells subscribers only
 * success or failure.
 */
package ru.obterel.android.data.net

import io.reactivex.Single

import kotlin.Unit

import request.ErrorLogRequest

import retrofit2.http.Body
import retrofit2.http.POST

interface LogMethods {

    @POST("mobile-log")
    fun logInternalServerError(@Body request: ErrorLogRequest): Single<Unit>
}
