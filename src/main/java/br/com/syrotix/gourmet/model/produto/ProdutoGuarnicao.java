package br.com.syrotix.gourmet.model.produto;

/**
 * Options a product offers with it (produto_guarnicoes rows).
 */
public class ProdutoGuarnicao {

    /** Kind of option; the ordinal is the stored tipo. */
    public enum ProdutoGuarnicaoTipo { GUARNICAO, MONTAGEM_REFEICAO, ADICIONAL_PIZZA }
}
