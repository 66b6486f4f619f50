package br.com.syrotix.gourmet.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * One step of a combo: up to qtd_maxima of its items (ProdutoComboOpcaoItem) are chosen, each
 * priced at this option's value plus the item's additional value.
 */
@ORMTable(TableName = "produto_combo_opcao")
public class ProdutoComboOpcao extends BaseCadastro {

    @ORMField(FieldName = "fk_produto_combo", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoCombo> Fk_produto_combo = new TrackableField<>(new ProdutoCombo());
    @ORMField(FieldName = "valor_opcao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Valor_opcao = new TrackableField<>(0f);

    public ProdutoCombo getProdutoCombo() { return Fk_produto_combo.get(); }

    public Float getValorOpcao() { return Valor_opcao.get() == null ? 0f : Valor_opcao.get(); }
}
