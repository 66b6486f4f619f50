/*
 * Maps a produto_combo_opcao_item row linking a product to the combo option it may be chosen in,
 * with an extra price; the option is held as a foreign-key object, reaching the option value and
 * its combo.
 */
package br.com.syrotix.gourmet.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * A product that may be chosen in a combo option.
 */
@ORMTable(TableName = "produto_combo_opcao_item")
public class ProdutoComboOpcaoItem extends BaseCadastro {

    @ORMField(FieldName = "fk_produto_combo_opcao", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoComboOpcao> Fk_produto_combo_opcao = new TrackableField<>(new ProdutoComboOpcao());
    @ORMField(FieldName = "fk_produto", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_produto = new TrackableField<>(null);
    @ORMField(FieldName = "valor_adicional", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Valor_adicional = new TrackableField<>(0f);

    public ProdutoComboOpcao getProdutoComboOpcao() { return Fk_produto_combo_opcao.get(); }

    public Integer getProdutoInteger() { return Fk_produto.get(); }

    /**
     * Null reads as 0, as in ProdutoComboOpcao.getValorOpcao, so the two values can be added
     * directly.
     */
    public Float getValorAdicional() { return Valor_adicional.get() == null ? 0f : Valor_adicional.get(); }
}
