/*
 * Posts the activation token to login for a LoginEntity: doLogin returns a Retrofit Call the
 * caller runs, while renewLogin suspends until the Response arrives.
 */
package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.LoginEntity

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {
    @POST("login")
    fun doLogin(@Body token: TokenData): Call<LoginEntity>

    @POST("login")
    suspend fun renewLogin(@Body token: TokenData): Response<LoginEntity>
}
