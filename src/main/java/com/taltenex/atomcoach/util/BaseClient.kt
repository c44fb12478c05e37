package com.taltenex.atomcoach.util

import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.network.NetworkService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API service on the base URL the settings name (R.string.api_base_url). Every request
 * carries the stored id token, which CreateToken refreshes before each call.
 */
class BaseClient {

    fun provideApiService(): NetworkService {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", Settings.getCurrentToken() ?: "")
                        .build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(AtomCoach.context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NetworkService::class.java)
    }
}
