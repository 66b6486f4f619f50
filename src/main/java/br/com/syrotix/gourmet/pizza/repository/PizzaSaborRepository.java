/*
 * Loads pizza flavors by joining each product to its grade item, so each row carries the grade id,
 * the size id and the price from the chosen table. getSabores filters by meal type, active status
 * and size; getSabor looks one up by product id. getTipoRefeicao reads a product's meal type back
 * as an enum.
 */
package br.com.syrotix.gourmet.pizza.repository;

import java.util.List;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.model.PizzaSabor;

import melbeTec.model.produto.ProdutoLoockup;

/**
 * Pizza sabores: the pizza products, one per grade and size, priced by the price table.
 */
public class PizzaSaborRepository {

    /**
     * The INNER JOIN leaves out products without a grade item, and each grade item of a product
     * yields its own row. The description falls back to the product's own when the grade has none
     * or is missing, and the price falls back to 0.
     */
    private static final String SELECT = "SELECT P._ID, COALESCE(PG.DESCRICAO, P.DESCRICAO), PGI.FK_PRODUTO_GRADE, PGI.FK_PRODUTO_TAMANHO, COALESCE(PP.VALOR, 0) "
            + "FROM PRODUTO P "
            + "INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO = P._ID) "
            + "LEFT JOIN PRODUTO_GRADE PG ON (PG._ID = PGI.FK_PRODUTO_GRADE) "
            + "LEFT JOIN PRODUTO_PRECO PP ON (PP.FK_PRODUTO = P._ID AND PP.FK_TABELA_PRECO = ?) ";

    /**
     * Indexes 0 to 4 follow SELECT: id, description, grade id, size id, price.
     */
    private static final PizzaRepositoryUtils.RowReader<PizzaSabor> READER = cursor -> {
        PizzaSabor sabor = new PizzaSabor();
        sabor.setId(cursor.getInt(0));
        sabor.setDescricao(cursor.getString(1));
        sabor.setGradeId(cursor.getInt(2));
        sabor.setTamanhoId(cursor.getInt(3));
        sabor.setValor(cursor.getFloat(4));
        return sabor;
    };

    public static PizzaSabor getSabor(int produtoId, int tabelaPrecoId) throws Exception {
        // Arguments are the table id for the price join, then the product id. When several rows
        // match, first returns the first one.
        return PizzaRepositoryUtils.first(PizzaRepositoryUtils.select(SELECT + PizzaRepositoryUtils.WHERE_ID, READER, tabelaPrecoId, produtoId),
                "Sabor de pizza não encontrado.");
    }

    /** The active sabores of the meal type (PIZZA or PIZZA_DOCE) made in the size. */
    public static List<PizzaSabor> getSabores(ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao, int tamanhoId, int tabelaPrecoId) throws Exception {
        // ORDER BY 2 sorts by the second column, the grade-or-product description. Arguments match
        // the placeholders in order: table, meal type ordinal, ATIVO ordinal, size id.
        return PizzaRepositoryUtils.select(SELECT + "WHERE (P.TIPO_REFEICAO = ?) AND (P.STATUS = ?) AND (PGI.FK_PRODUTO_TAMANHO = ?) ORDER BY 2",
                READER, tabelaPrecoId, tipoRefeicao.ordinal(), ProdutoLoockup.ProdutoStatus.ATIVO.ordinal(), tamanhoId);
    }

    /**
     * The stored value is used as an index into values(), so it must be a valid ordinal. For
     * example, 2 maps to the third constant, and a number past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ProdutoLoockupGourmet.ProdutoTipoRefeicao getTipoRefeicao(int produtoId) throws Exception {
        return PizzaRepositoryUtils.first(PizzaRepositoryUtils.select("SELECT TIPO_REFEICAO FROM PRODUTO WHERE (_ID = ?)",
                cursor -> ProdutoLoockupGourmet.ProdutoTipoRefeicao.values()[cursor.getInt(0)], produtoId),
                "Produto não encontrado.");
    }
}
