package melbeTec.model.produto;

/**
 * Product kinds; the ordinal is PRODUTO.TIPO.
 */
public class Produto {

    public enum ProdutoTipo { REVENDA, REVENDA_GRADE, ACABADO, ACABADO_GRADE, CONSUMO, MATERIA_PRIMA, REFEICAO_INGREDIENTES, SERVICO }
}
