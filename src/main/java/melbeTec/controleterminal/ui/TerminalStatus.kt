package melbeTec.controleterminal.ui

/**
 * Status of a licensed terminal; the ordinal is the number the licence API sends.
 */
enum class TerminalStatus(val value: String) {
    ATIVO("ATIVO"),
    INATIVO("INATIVO"),
}
