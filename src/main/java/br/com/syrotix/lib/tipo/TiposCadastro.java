package br.com.syrotix.lib.tipo;

/**
 * Registration (cadastro) enums; the ordinal is the stored status.
 */
public class TiposCadastro {

    public enum CadastroStatus { ATIVO, INATIVO }
}
