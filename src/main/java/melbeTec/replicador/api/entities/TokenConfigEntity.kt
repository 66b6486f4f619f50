package melbeTec.replicador.api.entities

/**
 * Server settings tied to the activation token. "S"/"N" flags; servidorPreferencial is the index of
 * ReplicadorConfig.ServidorPreferencial.
 */
data class TokenConfigEntity(
    val servidorIp: String?,
    val servidorIplocal: String?,
    val servidorPorta: Int?,
    val servidorPortalocal: Int?,
    val servidorUser: String?,
    val servidorPassword: String?,
    val servidorUsaAutLocal: String?,
    val servidorUserLocal: String?,
    val servidorPasswordLocal: String?,
    val servidorPreferencial: Int,
    val servidorIdCliente: String?,
    val usaConfigServidor: String?,
)
