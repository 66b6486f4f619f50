package melbeTec.replicador.api.entities

/** Answer of the token login: the JWT that later calls send as "bearer <access_token>". */
data class LoginEntity(val access_token: String?)
