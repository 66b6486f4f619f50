/*
 * Extends the order item with gourmet data stored in pedido_item, and keeps two in-memory lists of
 * pedido_item_guarnicao rows, montagem options and pizza extras, split by their tipo. Save writes
 * the grouping, then the item, then each child row with the item's id, while LoadDB rebuilds both
 * lists from the database. Adding or removing an extra recomputes ValorAdicionais, which the
 * parent's calculation reads through getValorAdicionalUnitario, and executeCalculo then refreshes
 * the formatted quantity. isAgrupavel keeps items with groupings, options, extras or differing
 * notes from being merged.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.database.Cursor;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.model.produto.ProdutoGuarnicao;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;

import melbeTec.model.pedido.PedidoItem;
import melbeTec.model.produto.ProdutoLoockup;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An item of a gourmet order: kitchen-print flag, time, note, its grouping (pizza, combo,
 * montagem), the montagem options and the pizza extras (adicionais) whose values add to each unit.
 */
@ORMTable(TableName = "pedido_item")
public class PedidoItemGourmet extends PedidoItem {
    /**
     * Stored as the grouping's id through the ORM foreign key; Save writes the grouping only while
     * its id is null, so the first item saved creates the row and any later item holding the same
     * object reuses it.
     */
    @ORMField(FieldName = "fk_pedido_item_agrupamento", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<PedidoItemAgrupamento> Agrupamento = new TrackableField<>(null);
    @ORMField(FieldName = "impresso", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposComum.ProdutoImpresso> Impresso = new TrackableField<>(TiposComum.ProdutoImpresso.NAO);
    @ORMField(FieldName = "data_hora", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
    protected TrackableField<Date> DataHora = new TrackableField<>(null);
    @ORMField(FieldName = "observacao", Tamanho = 500, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Observacao = new TrackableField<>("");
    /**
     * Sum of value times quantity over the extras, set by calcAdicionais; a null here reads as 0
     * in getValorAdicionalUnitario.
     */
    @ORMField(FieldName = "valor_adicionais", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ValorAdicionais = new TrackableField<>(0f);

    /**
     * Not persisted; refreshed by executeCalculo for display.
     */
    private final TrackableField<String> QuantidadeFormatada = new TrackableField<>("1");
    private final ArrayList<PedidoItemGuarnicaoGourmet> Guarnicoes = new ArrayList<>();
    /**
     * Kept apart from Guarnicoes because only these rows feed ValorAdicionais; Save writes both
     * lists.
     */
    private final ArrayList<PedidoItemGuarnicaoGourmet> Adicionais = new ArrayList<>();

    /**
     * Saves the item's grouping first (once, with the order's id), then the item, then its
     * montagem options and pizza extras with the item's id.
     */
    @Override
    public void Save(boolean replicar) throws Exception {
        PedidoItemAgrupamento agrupamento = getAgrupamento();
        // The grouping is saved before the item so its id exists when the item's foreign key is
        // written; it takes this item's order id as its master.
        if (agrupamento != null && agrupamento.getId() == null) {
            agrupamento.setFk_pedidoInteger(getFk_pedidoInteger());
            agrupamento.Save(replicar);
        }
        // The item must be saved before its children, since each child's fk_pedido_item is this
        // item's id, set just below.
        super.Save(replicar);
        for (PedidoItemGuarnicaoGourmet guarnicao : getGuarnicoesEAdicionais()) {
            guarnicao.setFk_PedidoItemInteger(getId());
            guarnicao.Save(replicar);
        }
    }

    /** Loads the item with its montagem options and pizza extras (pedido_item_guarnicao rows). */
    @Override
    public boolean LoadDB(Integer id) {
        // Both lists are cleared before the load so a failed or repeated load keeps no rows of an
        // earlier item.
        Guarnicoes.clear();
        Adicionais.clear();
        if (!super.LoadDB(id)) return false;
        Cursor cursor = BaseDados.getInstance().select("select _id from pedido_item_guarnicao where fk_pedido_item = ? order by _id",
                new String[]{id.toString()});
        if (cursor != null) {
            try {
                do {
                    PedidoItemGuarnicaoGourmet guarnicao = new PedidoItemGuarnicaoGourmet();
                    // Each row is loaded by its own id, then sorted by tipo: ADICIONAL_PIZZA rows
                    // go to Adicionais, every other tipo to Guarnicoes.
                    guarnicao.LoadDB(cursor.getInt(0));
                    (guarnicao.getTipo() == ProdutoGuarnicao.ProdutoGuarnicaoTipo.ADICIONAL_PIZZA ? Adicionais : Guarnicoes).add(guarnicao);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        }
        return true;
    }

    private List<PedidoItemGuarnicaoGourmet> getGuarnicoesEAdicionais() {
        // A new list, options first and extras after, so Save walks a combined copy rather than
        // either field.
        List<PedidoItemGuarnicaoGourmet> lista = new ArrayList<>(Guarnicoes);
        lista.addAll(Adicionais);
        return lista;
    }

    @Override
    protected ProdutoLoockup newProduto() {
        return new ProdutoLoockupGourmet();
    }

    @Override
    protected float getValorAdicionalUnitario() {
        // A null stored value counts as no extras.
        return ValorAdicionais.get() == null ? 0f : ValorAdicionais.get();
    }

    @Override
    public void executeCalculo() {
        super.executeCalculo();
        // Runs after the parent's calculation so the text matches the quantity it leaves.
        QuantidadeFormatada.set(GenericUtils.formatarQuantidade(getQuantidade()));
    }

    public PedidoItemAgrupamento getAgrupamento() { return Agrupamento.get(); }

    public void setAgrupamento(PedidoItemAgrupamento agrupamento) { setField(Agrupamento, agrupamento); }

    public TiposComum.ProdutoImpresso getImpresso() { return Impresso.get(); }

    public void setImpresso(TiposComum.ProdutoImpresso impresso) { setField(Impresso, impresso); }

    public Date getDataHora() { return DataHora.get(); }

    public void setDataHora(Date dataHora) { setField(DataHora, dataHora); }

    public String getObservacao() { return Observacao.get(); }

    public void setObservacao(String observacao) { setField(Observacao, observacao); }

    public String getQuantidadeFormatada() { return QuantidadeFormatada.get(); }

    /** Name of the item's seller (waiter). */
    public String getVendedorFantasia() {
        // Reads the fantasia column of the cadastro row whose id is the item's vendedor.
        return GenericUtils.getDescricao(getVendedorInteger(), "cadastro", "fantasia");
    }

    //<editor-fold desc="Montagem options">
    public void AddMontagemGuarnicao(PedidoItemGuarnicaoGourmet guarnicao) { Guarnicoes.add(guarnicao); }

    public PedidoItemGuarnicaoGourmet getGuanicoes(int index) { return Guarnicoes.get(index); }

    public int getGuanicoesSize() { return Guarnicoes.size(); }
    //</editor-fold>

    //<editor-fold desc="Pizza extras">
    public List<PedidoItemGuarnicaoGourmet> getAdcionais() { return Adicionais; }

    /**
     * getAdcionais returns the live list; adding to it directly would skip the recalculation done
     * here and in AdcionaisRmv.
     */
    public void AdcionaisAdd(PedidoItemGuarnicaoGourmet adicional) {
        Adicionais.add(adicional);
        calcAdicionais();
    }

    public void AdcionaisRmv(PedidoItemGuarnicaoGourmet adicional) {
        Adicionais.remove(adicional);
        calcAdicionais();
    }

    /** Each unit costs its value plus the values of its extras. */
    public void calcAdicionais() {
        // E.g. extras valued 3.00 with quantity 1 and 2.50 with quantity 2 sum to 8.00, added to
        // the price of each unit.
        float total = 0f;
        for (PedidoItemGuarnicaoGourmet adicional : Adicionais)
            total += adicional.getValor() * adicional.getQuantidade();
        setField(ValorAdicionais, total);
        // Recalculates the item's totals, which read the new sum through
        // getValorAdicionalUnitario.
        executeCalculo();
    }
    //</editor-fold>

    /** Items of different notes, groupings or with extras are never merged. */
    @Override
    public boolean isAgrupavel(PedidoItem outro) {
        if (!super.isAgrupavel(outro)) return false;
        PedidoItemGourmet gourmet = (PedidoItemGourmet) outro;
        // Only plain items merge: both without grouping, montagem options or extras, and with
        // equal notes; Observacao starts as an empty string, so equals normally runs on a non-null
        // value.
        return getAgrupamento() == null && gourmet.getAgrupamento() == null && Adicionais.isEmpty()
                && gourmet.getAdcionais().isEmpty() && Guarnicoes.isEmpty() && gourmet.getGuanicoesSize() == 0
                && getObservacao().equals(gourmet.getObservacao());
    }
}
