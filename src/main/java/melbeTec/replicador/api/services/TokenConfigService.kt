/*
 * Posts the activation token with the caller's headers to token/config and suspends until the
 * TokenConfigEntity settings arrive.
 */
package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TokenConfigEntity

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface TokenConfigService {
    @POST("token/config")
    suspend fun getTokenConfig(@Body token: TokenData, @HeaderMap header: Map<String, String>): Response<TokenConfigEntity>
}
