/*
 * Maps a pedido_item_guarnicao row: the owning order item's id as master value, the chosen product
 * as a loaded lookup, its kind, the combo or montagem option it came from, and a unit value with a
 * quantity defaulting to 1. PedidoItemGourmet sets the item id and saves these rows after itself,
 * and sorts loaded rows into options or extras by tipo.
 */
package br.com.syrotix.gourmet.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

/**
 * A garnish, pizza extra or meal-assembly option of an order item, with its value.
 */
@ORMTable(TableName = "pedido_item_guarnicao")
public class PedidoItemGuarnicaoGourmet extends BaseCadastro {

    /**
     * Null until the parent item is saved and assigns it; getMasterValue returns null meanwhile.
     */
    @ORMField(FieldName = "fk_pedido_item", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_PedidoItem = new TrackableField<>(null);
    /**
     * Starts with an empty gourmet lookup so getProduto and getProdutoDescricao have an object to
     * call; setProdutoInteger loads into this same object.
     */
    @ORMField(FieldName = "fk_produto", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockup> Produto = new TrackableField<ProdutoLoockup>(new ProdutoLoockupGourmet());
    @ORMField(FieldName = "tipo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoGuarnicao.ProdutoGuarnicaoTipo> Tipo = new TrackableField<>(ProdutoGuarnicao.ProdutoGuarnicaoTipo.GUARNICAO);
    @ORMField(FieldName = "opcao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Opcao = new TrackableField<>(null);
    @ORMField(FieldName = "valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Valor = new TrackableField<>(0f);
    /**
     * Multiplied by Valor when the parent item sums its extras.
     */
    @ORMField(FieldName = "quantidade", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Quantidade = new TrackableField<>(1f);

    @Override
    protected String getMasterValue() {
        return Fk_PedidoItem.get() == null ? null : Fk_PedidoItem.get().toString();
    }

    public Integer getFk_PedidoItemInteger() { return Fk_PedidoItem.get(); }

    public void setFk_PedidoItemInteger(Integer pedidoItem) { setField(Fk_PedidoItem, pedidoItem); }

    public ProdutoLoockup getProduto() { return Produto.get(); }

    public Integer getProdutoInteger() {
        Integer id = Produto.get().getId();
        // An unloaded lookup, with id null or 0, is reported as no product.
        return id == null || id == 0 ? null : id;
    }

    public void setProdutoInteger(Integer produto) throws Exception {
        // Loads into the existing lookup, then passes the same object to setField so the change is
        // recorded; a failed load throws before the field is set.
        Produto.get().LoadProduto(produto);
        setField(Produto, Produto.get());
    }

    public String getProdutoDescricao() { return Produto.get().getDescricao(); }

    public ProdutoGuarnicao.ProdutoGuarnicaoTipo getTipo() { return Tipo.get(); }

    public void setTipo(ProdutoGuarnicao.ProdutoGuarnicaoTipo tipo) { setField(Tipo, tipo); }

    /** The combo/montagem option (produto_combo_opcao) this row was chosen from. */
    public Integer getOpcao() { return Opcao.get(); }

    public void setOpcao(Integer opcao) { setField(Opcao, opcao); }

    public Float getValor() { return Valor.get(); }

    public void setValor(Float valor) { setField(Valor, valor); }

    public Float getQuantidade() { return Quantidade.get(); }

    public void setQuantidade(Float quantidade) { setField(Quantidade, quantidade); }
}
