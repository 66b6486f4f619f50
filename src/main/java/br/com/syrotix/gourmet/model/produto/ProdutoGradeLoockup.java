/*
 * Loads a produto_grade row and, on request, the list of its products with the size each stands
 * for. CarregarProdutoGrade first loads the grade itself, then queries produto_grade_item joined
 * to produto and produto_tamanho, narrowed by optional size, colour and specification, and fills
 * an in-memory list read through getProdutoCount and getProduto. The list is rebuilt on each call
 * and stays empty until the first one.
 */
package br.com.syrotix.gourmet.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;
import java.util.List;

/**
 * A grade: one menu entry sold in sizes (pizza, portion), each size being its own product
 * (produto_grade_item).
 */
@ORMTable(TableName = "produto_grade")
public class ProdutoGradeLoockup extends BaseCadastro {

    /** A product of the grade, with the size it stands for. */
    public static class Item {
        /**
         * Set once from a query row; the class has no setters.
         */
        private final Integer mId;
        /**
         * Null when the product has no size row, which the LEFT JOIN allows.
         */
        private final Integer mProdutoTamanhoId;
        private final String mProdutoTamanhoDescricao;

        Item(Integer id, Integer produtoTamanhoId, String produtoTamanhoDescricao) {
            mId = id;
            mProdutoTamanhoId = produtoTamanhoId;
            mProdutoTamanhoDescricao = produtoTamanhoDescricao;
        }

        /** Product id. */
        public Integer getId() { return mId; }

        public Integer getProdutoTamanhoId() { return mProdutoTamanhoId; }

        public String getProdutoTamanhoDescricao() { return mProdutoTamanhoDescricao; }
    }

    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");
    @ORMField(FieldName = "tipo_refeicao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockupGourmet.ProdutoTipoRefeicao> Tipo_refeicao = new TrackableField<>(null);

    /**
     * Filled only by CarregarProdutoGrade, in size-id order.
     */
    private final List<Item> mProdutos = new ArrayList<>();

    public String getDescricao() { return Descricao.get(); }

    public ProdutoLoockupGourmet.ProdutoTipoRefeicao getTipo_refeicao() { return Tipo_refeicao.get(); }

    /**
     * Loads the grade and its active products in size order; a null size, colour or
     * specification id takes them all.
     */
    public void CarregarProdutoGrade(int gradeId, Integer tamanhoId, Integer corId, Integer especificacaoId) throws Exception {
        // Cleared first so a missing grade or an empty result keeps no products of an earlier
        // call.
        mProdutos.clear();
        if (!LoadDB(gradeId)) throw new Exception("Grade não encontrada!");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(gradeId));
        // Only ATIVO products are listed; the status ordinal is a constant written into the text,
        // while caller values go through ? arguments. Products without a size are still listed,
        // with null size fields.
        String sql = "SELECT PGI.FK_PRODUTO, PT._ID, PT.TAMANHO FROM PRODUTO_GRADE_ITEM PGI"
                + " INNER JOIN PRODUTO P ON (P._ID = PGI.FK_PRODUTO)"
                + " LEFT JOIN PRODUTO_TAMANHO PT ON (PT._ID = PGI.FK_PRODUTO_TAMANHO)"
                + " WHERE (PGI.FK_PRODUTO_GRADE = ?) AND (P.STATUS = " + ProdutoLoockup.ProdutoStatus.ATIVO.ordinal() + ")";
        // Each optional filter adds its clause and its argument together, so placeholders and args
        // stay in the same order; e.g. size 2, colour null and specification null give args
        // [gradeId, 2].
        if (tamanhoId != null) { sql += " AND (PGI.FK_PRODUTO_TAMANHO = ?)"; args.add(tamanhoId.toString()); }
        if (corId != null) { sql += " AND (PGI.FK_PRODUTO_COR = ?)"; args.add(corId.toString()); }
        if (especificacaoId != null) { sql += " AND (PGI.FK_PRODUTO_ESPECIFICACAO = ?)"; args.add(especificacaoId.toString()); }
        // Ordering by the size id gives size order; rows with no size sort by the database's rule
        // for nulls.
        Cursor cursor = BaseDados.getInstance().select(sql + " ORDER BY PT._ID", args.toArray(new String[0]));
        if (cursor == null) return;
        try {
            do {
                // isNull keeps a missing size as null rather than letting it read as a number.
                mProdutos.add(new Item(cursor.getInt(0), cursor.isNull(1) ? null : cursor.getInt(1), cursor.getString(2)));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
    }

    public int getProdutoCount() { return mProdutos.size(); }

    public Item getProduto(int index) { return mProdutos.get(index); }
}
