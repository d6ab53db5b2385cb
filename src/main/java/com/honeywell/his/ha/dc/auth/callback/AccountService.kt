/*
 * Declares Retrofit endpoints for the account flow: fetching a login salt for a user name, posting
 * a login request body, sending a private-data agreement of a given type with an Authorization
 * header, and downloading a document by token and numeric type. Each call returns an RxJava
 * Observable; login wraps its result in a Retrofit Response so that callers can read the status
 * and headers.
 */
package com.honeywell.his.ha.dc.auth.callback

import com.honeywell.his.ha.dc.app.rtm.RTMModels

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountService {
    @GET("/gateway/gas/account/v2/getLoginSalt")
    fun getLoginSalt(@Query("userName") userName: String?): Observable<RTMModels.GetSaltResult?>?

    @POST("/gateway/gas/account/v2/login")
    fun login(@Body body: RequestBody?): Observable<Response<RTMModels.GetClintIDResult?>?>?

    @GET(" /api/gas/user/v1/dataPrivateAgree")
    fun agreePrivateData(@Query("type") type: String?, @Header("Authorization") token: String?): Observable<Any?>?

    @GET("/download/document")
    fun downloadDocument(@Query("token") token: String?, @Query("type") type: Int): Observable<ResponseBody?>?
}
