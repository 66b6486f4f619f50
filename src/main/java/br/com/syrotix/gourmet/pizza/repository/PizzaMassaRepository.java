/*
 * Loads pizza doughs as PizzaMassa objects with id, description and the price from the caller's
 * price table. getMassa finds one by product id; getMassas lists the active doughs of a meal type,
 * sorted by description.
 */
package br.com.syrotix.gourmet.pizza.repository;

import java.util.List;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.model.PizzaMassa;

import melbeTec.model.produto.ProdutoLoockup;

/**
 * Pizza massas: the MASSA (or MASSA_DOCE) products, priced by the price table.
 */
public class PizzaMassaRepository {

    /**
     * Reads columns in the order of SELECT_PRODUTO_PRECO; a missing price comes back as 0.
     */
    private static final PizzaRepositoryUtils.RowReader<PizzaMassa> READER = cursor -> {
        PizzaMassa massa = new PizzaMassa();
        massa.setId(cursor.getInt(0));
        massa.setDescricao(cursor.getString(1));
        massa.setValor(cursor.getFloat(2));
        return massa;
    };

    /**
     * A dough with no price row in the table is still found, with value 0. Exception is raised
     * only when no product has the id.
     */
    public static PizzaMassa getMassa(int produtoId, int tabelaPrecoId) throws Exception {
        return PizzaRepositoryUtils.first(PizzaRepositoryUtils.select(PizzaRepositoryUtils.SELECT_PRODUTO_PRECO + PizzaRepositoryUtils.WHERE_ID,
                READER, tabelaPrecoId, produtoId), "Massa de pizza não encontrada.");
    }

    /**
     * The meal type goes in by ordinal after the table id, followed by ATIVO's ordinal.
     */
    public static List<PizzaMassa> getMassas(ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao, int tabelaPrecoId) throws Exception {
        return PizzaRepositoryUtils.select(PizzaRepositoryUtils.SELECT_PRODUTO_PRECO + PizzaRepositoryUtils.WHERE_TIPO_ATIVO,
                READER, tabelaPrecoId, tipoRefeicao.ordinal(), ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
    }
}
