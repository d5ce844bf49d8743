/*
 * Builds the Retrofit client for RalroNiaApi, either raw or wrapped in SecureApi with the same
 * session store.
 */
package com.ralronia.app.data

import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {
    fun create(sessionStore: SessionStore): RalroNiaApi =
        SecureApi(createRaw(sessionStore), sessionStore)

    fun createRaw(sessionStore: SessionStore): RalroNiaApi {
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        // Application interceptors run in the order added, so routing and port fallback see each
        // request before AuthInterceptor. The authenticator is consulted on 401 responses, and
        // logging is set to NONE, so it records nothing.
        val client = NetworkClients.base.newBuilder()
            .addInterceptor(CommunityRoutingInterceptor())
            .addInterceptor(PortFallbackInterceptor())
            .addInterceptor(AuthInterceptor(sessionStore))
            .authenticator(TokenAuthenticator(sessionStore))
            .addInterceptor(logging)
            .retryOnConnectionFailure(true)
            .build()
        return Retrofit.Builder()
            .baseUrl(ServerConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(LynxJson.gson))
            .build()
            .create(RalroNiaApi::class.java)
    }
}
