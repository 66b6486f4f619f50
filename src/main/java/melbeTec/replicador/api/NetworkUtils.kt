/*
 * Builds Retrofit clients for the import API. Each call to getRetrofitInstance creates a new
 * Retrofit, but all of them share the one OkHttpClient held in the companion. Each call also
 * rereads the URL preference, so a changed URL applies only to instances built afterwards.
 */
package melbeTec.replicador.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import futura.android.util.br.FuncoesUteis

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkUtils {

    companion object {

        private const val BASE_URL = "https://mobile-api.example/api/"

        /**
         * Setting (shared preference) holding the import API's base URL; when empty BASE_URL is
         * used.
         */
        const val PREF_URL_API = "url_api_importacao"

        /**
         * Connect, read and write timeouts are each 300 seconds; being a var, a replacement
         * affects only instances built after the change.
         */
        var okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(300, TimeUnit.SECONDS)
            .readTimeout(300, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .build()

        fun getRetrofitInstance() : Retrofit {
            // Gson converts request and response bodies, and the coroutine adapter allows endpoint
            // methods to return Deferred.
            return Retrofit.Builder()
                .baseUrl(FuncoesUteis.getStringSharedpreferences(PREF_URL_API).ifEmpty { BASE_URL })
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
        }
    }
}
