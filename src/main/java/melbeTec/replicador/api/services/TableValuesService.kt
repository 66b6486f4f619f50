/*
 * Fetches rows of the named table from cadastros/{table}, with the caller's headers such as the
 * bearer token; for example first 500 with skip 1000 asks for 500 rows after the first 1000.
 */
package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TableValuesEntity

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

/** The rows of a table, first rows from skip on. */
interface TableValuesService {
    @GET("cadastros/{table}")
    suspend fun getCadastros(
        @Path("table") table: String,
        @Query("first") first: Int,
        @Query("skip") skip: Int,
        @HeaderMap header: Map<String, String>,
    ): Response<TableValuesEntity>
}
