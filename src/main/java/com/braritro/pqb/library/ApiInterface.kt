/*
 * Declares the two calls Retrofit turns into Observables of ResponseModel: a GET ping, and a POST
 * login that sends username and password as form fields.
 */
package com.braritro.pqb.library

import com.braritro.pqb.model.ResponseModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import rx.Observable

/**
 * The server's mobile API. Paths are relative to GlobalConfig.API_URL.
 */
interface ApiInterface {
    @GET("ping")
    fun ping(): Observable<ResponseModel>

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("username") username: String, @Field("password") password: String): Observable<ResponseModel>
}
