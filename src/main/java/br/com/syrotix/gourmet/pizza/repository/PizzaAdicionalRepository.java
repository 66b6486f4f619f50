/*
 * Loads pizza extras from the local database through the shared query helpers, mapping each row of
 * id, description and price into a PizzaAdicional. The price table is not a parameter here: both
 * methods bind the default table from Parametros.
 */
package br.com.syrotix.gourmet.pizza.repository;

import java.util.List;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.model.PizzaAdicional;

import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.ProdutoLoockup;

/**
 * Pizza adicionais: the INGREDIENTE products, at their sale price (the default price table of the
 * parameters, as ProdutoLoockup.getValorVenda()).
 */
public class PizzaAdicionalRepository {

    /**
     * Column indexes follow SELECT_PRODUTO_PRECO: _ID, DESCRICAO, then the price, which is 0 when
     * the product has no row in that table.
     */
    private static final PizzaRepositoryUtils.RowReader<PizzaAdicional> READER = cursor -> {
        PizzaAdicional adicional = new PizzaAdicional();
        adicional.setId(cursor.getInt(0));
        adicional.setDescricao(cursor.getString(1));
        adicional.setValor(cursor.getFloat(2));
        return adicional;
    };

    /**
     * Arguments follow the placeholders in order: the table id for the LEFT JOIN, then the product
     * id. An empty result throws Exception with the message.
     */
    public static PizzaAdicional getAdicional(int produtoId) throws Exception {
        return PizzaRepositoryUtils.first(PizzaRepositoryUtils.select(PizzaRepositoryUtils.SELECT_PRODUTO_PRECO + PizzaRepositoryUtils.WHERE_ID,
                READER, Parametros.getInstace().getTabelaPrecoPadraoInteger(), produtoId), "Adicional de pizza não encontrado.");
    }

    /**
     * Meal type and status are bound as enum ordinals, so the stored columns must hold ordinals
     * and reordering those enum constants changes what matches. Returns an empty list when nothing
     * matches.
     */
    public static List<PizzaAdicional> getAdicionais() throws Exception {
        return PizzaRepositoryUtils.select(PizzaRepositoryUtils.SELECT_PRODUTO_PRECO + PizzaRepositoryUtils.WHERE_TIPO_ATIVO,
                READER, Parametros.getInstace().getTabelaPrecoPadraoInteger(),
                ProdutoLoockupGourmet.ProdutoTipoRefeicao.INGREDIENTE.ordinal(), ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
    }
}
