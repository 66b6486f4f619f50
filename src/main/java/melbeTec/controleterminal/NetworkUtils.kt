package melbeTec.controleterminal

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkUtils {
    companion object {
        /**
         * Setting (shared preference) holding the licence API's base URL; when empty the address
         * of the build (dev or production) is used.
         */
        const val PREF_URL_API_UTIL = "url_api_util"

        /**
         * Builds a new instance per call. A base URL with a path must end in "/" or build()
         * throws.
         */
        fun getRetrofitInstance(path : String): Retrofit {
             return Retrofit.Builder()
                .baseUrl(path)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
