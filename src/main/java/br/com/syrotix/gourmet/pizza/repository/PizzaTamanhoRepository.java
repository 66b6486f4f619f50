/*
 * Reads pizza sizes into PizzaTamanho objects: the id, a description from the TAMANHO column, and
 * the number of flavors the size takes. getTamanho looks up one size by id. getTamanhos keeps only
 * the sizes linked through a grade item to an active product of the meal type.
 */
package br.com.syrotix.gourmet.pizza.repository;

import java.util.List;

import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.gourmet.pizza.model.PizzaTamanho;

import melbeTec.model.produto.ProdutoLoockup;

/**
 * Pizza sizes: the PRODUTO_TAMANHO rows, QTD_SABORES telling how many sabores the size takes.
 */
public class PizzaTamanhoRepository {

    /**
     * DISTINCT matters for getTamanhos: its join yields one row per grade item, so without it a
     * size used by three products would be listed three times.
     */
    private static final String SELECT = "SELECT DISTINCT PT._ID, PT.TAMANHO, PT.QTD_SABORES FROM PRODUTO_TAMANHO PT ";

    private static final PizzaRepositoryUtils.RowReader<PizzaTamanho> READER = cursor -> {
        PizzaTamanho tamanho = new PizzaTamanho();
        tamanho.setId(cursor.getInt(0));
        tamanho.setDescricao(cursor.getString(1));
        tamanho.setQuantidadeSabores(cursor.getInt(2));
        return tamanho;
    };

    /**
     * Sizes carry no price, so no price table is bound; an unknown id throws.
     */
    public static PizzaTamanho getTamanho(int tamanhoId) throws Exception {
        return PizzaRepositoryUtils.first(PizzaRepositoryUtils.select(SELECT + "WHERE (PT._ID = ?)", READER, tamanhoId),
                "Tamanho de pizza não encontrado.");
    }

    /** The sizes in which some active product of the meal type (PIZZA or PIZZA_DOCE) exists. */
    public static List<PizzaTamanho> getTamanhos(ProdutoLoockupGourmet.ProdutoTipoRefeicao tipoRefeicao) throws Exception {
        // Sorted by size id, not by description, so the list follows the size table's numbering.
        return PizzaRepositoryUtils.select(SELECT
                + "INNER JOIN PRODUTO_GRADE_ITEM PGI ON (PGI.FK_PRODUTO_TAMANHO = PT._ID) "
                + "INNER JOIN PRODUTO P ON (P._ID = PGI.FK_PRODUTO) "
                + "WHERE (P.TIPO_REFEICAO = ?) AND (P.STATUS = ?) ORDER BY PT._ID",
                READER, tipoRefeicao.ordinal(), ProdutoLoockup.ProdutoStatus.ATIVO.ordinal());
    }
}
