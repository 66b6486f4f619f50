package br.com.syrotix.gourmet.model.produto;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

/**
 * A product as the gourmet app sees it: its meal type and whether it takes garnishes.
 */
@ORMTable(TableName = "produto")
public class ProdutoLoockupGourmet extends ProdutoLoockup {

    /**
     * Meal type; the ordinal is TIPO_REFEICAO of produto and produto_grade. The text names the
     * menu tab and getOrdemConsulta orders the tabs.
     */
    public enum ProdutoTipoRefeicao {
        REFEICAO("Refeições", 1),
        INGREDIENTE("Ingredientes", 90),
        PIZZA("Pizzas", 2),
        PORCAO("Porções", 4),
        PIZZA_DOCE("Pizzas Doces", 3),
        MASSA("Massas", 91),
        MASSA_DOCE("Massas Doces", 92),
        BORDA("Bordas", 93),
        BORDA_DOCE("Bordas Doces", 94),
        COMBO("Combos", 5),
        MONTAGEM_REFEICAO("Monte sua Refeição", 6),
        CORTESIA("Cortesias", 7);

        private final String mDescricao;
        private final int mOrdemConsulta;

        ProdutoTipoRefeicao(String descricao, int ordemConsulta) {
            mDescricao = descricao;
            mOrdemConsulta = ordemConsulta;
        }

        public int getOrdemConsulta() { return mOrdemConsulta; }

        @Override
        public String toString() { return mDescricao; }
    }

    @ORMField(FieldName = "tipo_refeicao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoTipoRefeicao> Tipo_refeicao = new TrackableField<>(ProdutoTipoRefeicao.REFEICAO);
    @ORMField(FieldName = "guarnicoes", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Guarnicoes = new TrackableField<>(0);

    public ProdutoTipoRefeicao getTipo_refeicao() { return Tipo_refeicao.get(); }

    /** Number of garnishes the product offers (0 = none). */
    public Integer getGuarnicoes() { return Guarnicoes.get(); }

    /** Ids of the products offered as garnishes of this one (produto_guarnicoes). */
    public ArrayList<Integer> getGuanicoes() {
        ArrayList<Integer> lista = new ArrayList<>();
        if (getId() == null) return lista;
        Cursor cursor = BaseDados.getInstance().select("select fk_produto from produto_guarnicoes where fk_produto_principal = ? order by _id",
                new String[]{getId().toString()});
        if (cursor == null) return lista;
        try {
            do {
                lista.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return lista;
    }
}
