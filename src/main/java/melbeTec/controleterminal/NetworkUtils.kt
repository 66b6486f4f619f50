package melbeTec.controleterminal

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkUtils {
    companion object {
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
