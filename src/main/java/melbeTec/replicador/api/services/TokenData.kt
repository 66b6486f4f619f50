package melbeTec.replicador.api.services

/** Body of the token calls: {"token": "<activation token>"}. */
data class TokenData(val token: String)
