package br.com.syrotix.gourmet.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Ties together the items of one pizza, combo or meal assembly (montagem). Each new grouping is
 * its own object: equals and hashCode stay those of the object.
 */
@ORMTable(TableName = "pedido_item_agrupamento")
public class PedidoItemAgrupamento extends BaseCadastro {

    /** Ordinal = pedido_item_agrupamento.tipo. */
    public enum AgrupamentoTipo { PIZZA, COMBO, MONTAGEM_REFEICAO }

    @ORMField(FieldName = "fk_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_pedido = new TrackableField<>(null);
    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<AgrupamentoTipo> Tipo = new TrackableField<>(AgrupamentoTipo.PIZZA);

    @Override
    protected String getMasterValue() {
        return Fk_pedido.get() == null ? null : Fk_pedido.get().toString();
    }

    public AgrupamentoTipo getTipo() { return Tipo.get(); }

    public void setTipo(AgrupamentoTipo tipo) { setField(Tipo, tipo); }

    public Integer getFk_pedidoInteger() { return Fk_pedido.get(); }

    public void setFk_pedidoInteger(Integer pedido) { setField(Fk_pedido, pedido); }
}
