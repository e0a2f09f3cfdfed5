/*
 * Retrofit endpoint that fetches the SBP member list as an RxJava Single.
 */
package ru.obterel.android.data.sbp

import io.reactivex.Single
import retrofit2.http.GET
import xf.SbpMembersResponse

interface SbpApiMethods {

    @GET("proxyapp/c2bmembers.json")
    fun getSbpMembers(): Single<SbpMembersResponse>
}
