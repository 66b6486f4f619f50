package melbeTec.controleterminal

/**
 * A terminal licensed to the client: its name, its serial (SerialNumberManager.serial) and its
 * status, the ordinal of TerminalStatus.
 */
data class Terminais(
    val maquina_nome: String,
    val nro_serie: String,
    var status: Int,
)

/** Body of registraterminal: this terminal asking to use the system of the client. */
data class TerminalControle(
    val cliente_id: String,
    val sistema_id: String,
    val maquina_nome: String,
    val nro_serie: String,
)

/** Answer of the login; the token goes as "Bearer <token>" in later calls. */
data class DadosLogin(val access_token: String?)

/** Answer of validarsistema: whether the client may use the system. */
data class DadosSistema(val liberado: Boolean, val mensagem: String?)

/** Answer of listaterminais: the terminals licensed to the client. */
data class DadosListaTerminais(val terminais: List<Terminais>?)

/** Answer of registraterminal and salvaterminais. */
data class RegistraTerminalResponse(val sucesso: Boolean, val mensagem: String?)
