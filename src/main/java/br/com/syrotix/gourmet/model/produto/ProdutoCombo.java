package br.com.syrotix.gourmet.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A combo or a montagem (build-your-own meal) of the menu: a set of options (ProdutoComboOpcao)
 * the customer chooses from, sold as the combo's own product.
 */
@ORMTable(TableName = "produto_combo")
public class ProdutoCombo extends BaseCadastro {

    /** Ordinal = produto_combo.tipo. */
    public enum ComboTipo {COMBO, MONTAGEM_REFEICAO}

    @ORMField(FieldName = "descricao", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Descricao = new TrackableField<>("");
    @ORMField(FieldName = "codigo_combo", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Codigo_combo = new TrackableField<>("");
    @ORMField(FieldName = "valor_total", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Valor_total = new TrackableField<>(0f);
    @ORMField(FieldName = "foto", Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Foto = new TrackableField<>(null);
    @ORMField(FieldName = "fk_produto", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_produto = new TrackableField<>(null);

    public String getDescricao() { return Descricao.get(); }

    public String getCodigo_combo() { return Codigo_combo.get(); }

    public Float getValor_total() { return Valor_total.get(); }

    public String getFoto() { return Foto.get(); }

    /** The combo's own product, the one a montagem is sold as. */
    public Integer getProdutoInteger() { return Fk_produto.get(); }
}
