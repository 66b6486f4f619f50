package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TableValuesEntity

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

/** The replication position of each origin base: rows CHANGE_TABLET_BASE_ORIGEM, CHANGE_TABLET_ID. */
interface ChangeTabletDataService {
    @GET("changetablet")
    suspend fun getChangeTabletData(@HeaderMap header: Map<String, String>): Response<TableValuesEntity>
}
