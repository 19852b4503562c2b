/*
 * Builds the shared Retrofit instance for the mobile API and hands out ApiInterface
 * implementations from it. Each request passes through a logging interceptor and then one that
 * adds key, token and uid headers. Those header values are read from GlobalConfig at send time, so
 * a token set after login applies to later calls.
 */
package com.braritro.pqb.library

import com.braritro.pqb.config.GlobalConfig
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

public object Api {

    private var retrofit: Retrofit? = null

    public fun getClient(): Retrofit {

        val manager = CookieManager()
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)


        val okclient = OkHttpClient.Builder()
            .cookieJar(JavaNetCookieJar(manager))

        // Headers and bodies carry the API key, token and credentials, so only the request line is logged
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC
        okclient.addInterceptor(logging)


        okclient.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request: okhttp3.Request = chain.request().newBuilder()
                    .addHeader("key", GlobalConfig.API_KEY)
                    .addHeader("token", GlobalConfig.TOKEN)
                    .addHeader("uid", GlobalConfig.UID)
                    .build()
                return chain.proceed(request)
            }
        });


        // Only the first call stores a Retrofit. Later calls still build a cookie manager and
        // client builder, but those are discarded and the first client keeps serving.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(GlobalConfig.API_URL)
                .client(okclient.build())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit!!
    }

    /**
     * Creates a new ApiInterface proxy on every call, backed by the one cached Retrofit.
     */
    public fun http(): ApiInterface {
        return getClient().create(ApiInterface::class.java)
    }
}
