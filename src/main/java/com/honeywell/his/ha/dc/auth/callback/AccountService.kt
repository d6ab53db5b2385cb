package com.honeywell.his.ha.dc.auth.callback

import com.honeywell.his.ha.dc.app.rtm.RTMModels

import f.a.d_2

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths begin with a slash, so Retrofit resolves them against the host root of the base URL.
 */
interface AccountService {
    @GET("/gateway/gas/account/v2/getLoginSalt")
    fun getLoginSalt(@Query("userName") userName: String?): d_2<RTMModels.GetSaltResult?>?

    @POST("/gateway/gas/account/v2/login")
    fun login(@Body body: RequestBody?): d_2<Response<RTMModels.GetClintIDResult?>?>?

    @GET(" /api/gas/user/v1/dataPrivateAgree")
    fun agreePrivateData(@Query("type") type: String?, @Header("Authorization") token: String?): d_2<Any?>?

    @GET("/download/document")
    fun downloadDocument(@Query("token") token: String?, @Query("type") type: Int): d_2<ResponseBody?>?
}
