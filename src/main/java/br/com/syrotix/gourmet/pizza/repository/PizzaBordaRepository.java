/*
 * Loads pizza crusts as PizzaBorda objects with id, description and the price from the caller's
 * price table. getBorda fetches one by product id; getBordas lists the active crusts of a meal
 * type, sorted by description.
 */
package br.com.syrotix.gourmet.pizza.repository;

import java.util.List;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.model.PizzaBorda;

import melbeTec.model.produto.ProdutoLoockup;

/**
 * Pizza bordas: the BORDA (or BORDA_DOCE) products, priced by the price table.
 */
public class PizzaBordaRepository {

    /**
     * Indexes 0 to 2 are _ID, DESCRICAO and the coalesced price, so an unpriced crust reads as 0.
     */
    private static final PizzaRepositoryUtils.RowReader<PizzaBorda> READER = cursor -> {
        PizzaBorda borda = new PizzaBorda();
        borda.setId(cursor.getInt(0));
        borda.setDescricao(cursor.getString(1));
        borda.setValor(cursor.getFloat(2));
        return borda;
    };

    /**
     * Because of the LEFT JOIN, a crust with no price in this table is still returned, with value
     * 0. Only an unknown id throws.
     */
    public static PizzaBorda getBorda(int produtoId, int tabelaPrecoId) throws Exception {
        return PizzaRepositoryUtils.first(PizzaRepositoryUtils.select(PizzaRepositoryUtils.SELECT_PRODUTO_PRECO + PizzaRepositoryUtils.WHERE_ID,
                READER, tabelaPrecoId, produtoId), "Borda de pizza não encontrada.");
    }

    /**
     * Binds the table id, then the ordinals of tipoRefeicao and ATIVO, in placeholder order.
     */
    public static List<PizzaBorda> getBordas(ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao, int tabelaPrecoId) throws Exception {
        return PizzaRepositoryUtils.select(PizzaRepositoryUtils.SELECT_PRODUTO_PRECO + PizzaRepositoryUtils.WHERE_TIPO_ATIVO,
                READER, tabelaPrecoId, tipoRefeicao.ordinal(), ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
    }
}
