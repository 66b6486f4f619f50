package melbeTec.model.produto;

/**
 * Price tables; the ordinal is TABELA_PRECO.STATUS.
 */
public class TabelaPreco {

    public enum TabelaPrecoStatus { ATIVO, INATIVO }
}
