/*
 * Extends the base order with gourmet rules: executeCalculo rebuilds every total from the items,
 * then adds delivery, cover and service fees chosen by the ParametrosGourmet singleton and the
 * order's GourmetTipo. Items added while the order is BROWSING are also kept in PedidoItensNovos;
 * RemoveItem and LimpaItens keep that list in sync, and SetListItens publishes it to the trackable
 * ListItensNovos and notifies the PedidoGourmetListener. disableConstrols holds off those
 * refreshes until enableConstrols is called. The order can be linked to a table of the same
 * company by id or by table number, and pizza helpers pick items out of one grouping by meal type.
 */
package br.com.syrotix.gourmet.model.pedido;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;
import br.com.syrotix.gourmet.model.produto.ProdutoLoockupGourmet;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@ORMTable(TableName = "pedido")
public class PedidoGourmet extends Pedido {
    /**
     * Single callback that supplies the delivery fee when the fee type is PorRegiao; without it
     * that fee is 0.
     */
    private OnRecalculoGetTaxa mListener;

    public void setOnrecaulculoTaxaListener(OnRecalculoGetTaxa listener) {
        mListener = listener;
    }

    /**
     * Factory used for new items, so every item in this order is a PedidoItemGourmet, which the
     * casts further down rely on.
     */
    @Override
    public PedidoItem NovoItem() {
        return new PedidoItemGourmet();
    }

    /**
     * Implementa Os Calculos para os pedidos do gourmet
     */
    @Override
    public void executeCalculo() {


        // All totals and gourmet fees are zeroed before summing, so running the calculation again
        // never adds to a previous result and a fee that no longer applies ends up as 0.
        try {
            TotalProduto.set(0F);
            TotalDesconto.set(0F);
            TotalAcrescimo.set(0F);
            TotalIpi.set(0F);
            TotalStBase.set(0F);
            TotalStValor.set(0F);
            TotalComissao.set(0F);
            TotalFrete.set(0F);
            TotalDispesasDiversas.set(0F);
            TotalIcms.set(0F);
            TotalSeguro.set(0F);


            /***   GOURMET     ***/
            EntregaTaxaValor.set(0F);
            CovertQuant.set(0F);
            CovertValorUnit.set(0F);
            CovertValorTotal.set(0F);
            ServicoTaxaPercentual.set(0F);
            ServicoTaxaValor.set(0F);

            TotalFCPSTBase.set(0F);
            TotalFCPSTValor.set(0F);

            // Commission, ICMS, ST base and FCP ST base are summed for reporting but are not part
            // of TotalPedido below.
            for (PedidoItem item : PedidoItens) {
                TotalProduto.set(TotalProduto.get() + item.getTotalUnitBruto());
                TotalDesconto.set(TotalDesconto.get() + item.getDescontoValor());
                TotalAcrescimo.set(TotalAcrescimo.get() + item.getAcrescimoValor());
                TotalIpi.set(TotalIpi.get() + item.getIPIValor());
                TotalStBase.set(TotalStBase.get() + item.getSTBase());
                TotalStValor.set(TotalStValor.get() + item.getSTValor());
                TotalComissao.set(TotalComissao.get() + item.getComissaoValor());
                TotalFrete.set(TotalFrete.get() + item.getFreteValor());
                TotalIcms.set(TotalIcms.get() + item.getIcmsValor());
                TotalSeguro.set(TotalSeguro.get() + item.getSeguroValor());

                TotalFCPSTBase.set(TotalFCPSTBase.get() + item.getFCPSTBase());
                TotalFCPSTValor.set(TotalFCPSTValor.get() + item.getFCPSTValor());
            }

            // The delivery fee is only set for DELIVERY orders with delivery fees enabled;
            // otherwise it stays at the 0 set above.
            if (ParametrosGourmet.getInstance().UtilizaTaxaEntrega() && getGourmetTipos() == GourmetTipo.DELIVERY) {
                switch (ParametrosGourmet.getInstance().getTipoTaxaEntrega()) {
                    case Fixa:
                        EntregaTaxaValor.set(ParametrosGourmet.getInstance().getTaxaEntregaValor());
                        break;
                    case PorRegiao:
                        EntregaTaxaValor.set(mListener != null ? mListener.getTaxa() : 0F);
                        break;
                    case Percentual:
                        EntregaTaxaValor.set(ParametrosGourmet.getInstance().getTaxaEntregaValor());
                        // The parameter is a percentage of the gross product total, before
                        // discount: 10 on a product total of 50.00 gives (10 / 100) * 50.00 =
                        // 5.00.
                        EntregaTaxaValor.set((EntregaTaxaValor.get() / 100.0f) * TotalProduto.get());
                        break;
                    case PorCliente:
                        EntregaTaxaValor.set(getEnderecoEntrega().getTaxaEntrega());
                        break;
                    default:
                        // A fee type with no case here aborts the calculation; the finally block
                        // still clears the running flag and refreshes the lists.
                        throw new RuntimeException("[PedidoGourmet.java] Tipo de Entrega não implementado! ");
                }
            }

            // Cover applies differently by order type: a COMANDA gets a fixed quantity of 1 at the
            // configured price, while a MESA is charged per person through atualizaCovert.
            if (ParametrosGourmet.getInstance().getTaxaCouvert() != ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZANAO) {
                if (ParametrosGourmet.getInstance().getTaxaCouvert() == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM
                        ||
                        ParametrosGourmet.getInstance().getTaxaCouvert() == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTECOMANDA) {
                    if (getGourmetTipos() == GourmetTipo.COMANDA) {
                        CovertQuant.set(1F);
                        CovertValorUnit.set(ParametrosGourmet.getInstance().getTaxaCouvertValor());
                        CovertValorTotal.set(ParametrosGourmet.getInstance().getTaxaCouvertValor());
                    }
                }
                if (ParametrosGourmet.getInstance().getTaxaCouvert() == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM
                        ||
                        ParametrosGourmet.getInstance().getTaxaCouvert() == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA) {
                    if (getGourmetTipos() == GourmetTipo.MESA) {
                        atualizaCovert();
                    }
                }
            }

            // Service fee applies to COMANDA and MESA under UTILIZASIM, or to only one of them
            // under SOMENTEMESA or SOMENTECOMANDA; like the percentage delivery fee it is based on
            // the gross product total, e.g. 10% of 200.00 gives 20.00.
            if (ParametrosGourmet.getInstance().getTaxaServico() != ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZANAO) {
                ParametrosGourmet.TipoTaxaServicoUtilizaTipo taxaServico = ParametrosGourmet.getInstance().getTaxaServico();
                if (
                        (taxaServico == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM && (getGourmetTipos() == GourmetTipo.COMANDA || getGourmetTipos() == GourmetTipo.MESA))
                                ||
                                (taxaServico == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA && (getGourmetTipos() == GourmetTipo.MESA))
                                ||
                                (taxaServico == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTECOMANDA && (getGourmetTipos() == GourmetTipo.COMANDA))
                        ) {

                    ServicoTaxaPercentual.set(ParametrosGourmet.getInstance().getTaxaServicoPercentual());
                    ServicoTaxaValor.set((ServicoTaxaPercentual.get() / 100.0F) * TotalProduto.get());
                }
            }

            // Order total is gross products minus discount plus surcharge, IPI, ST, freight, other
            // expenses, insurance, the three gourmet fees and FCP ST.
            TotalPedido.set(TotalProduto.get() - TotalDesconto.get()
                    + TotalAcrescimo.get()
                    + TotalIpi.get()
                    + TotalStValor.get()
                    + TotalFrete.get()
                    + TotalDispesasDiversas.get()
                    + TotalSeguro.get()
                    + EntregaTaxaValor.get()
                    + CovertValorTotal.get()
                    + ServicoTaxaValor.get()
                    + TotalFCPSTValor.get()
            );
        } finally {
            // Runs even when a step above throws, so the running flag never stays set and the item
            // lists are refreshed after every attempt.
            OnCalculoRunnig = false;
            SetListItens();
        }
    }

    public interface OnRecalculoGetTaxa {
        /***
         *  Implementando o Listener volta Para O calcula o valor da Taxa de Entrega.
         *
         * @return Retorna um Float com o valor da taxa.
         */
        Float getTaxa();
    }

    /**
     * Defaults are applied under the LOADING state and the state is then set to BROWSING, even
     * when applying them fails; the failure is only logged.
     */
    @Override
    public void SetDefault() {
        super.SetDefault();
        try {
            setState(BaseCadastro.BaseCadastroState.LOADING);
            setOrigem(TiposPedido.PedidoOrigem.GOURMET_MOBILE);
            setControleItens(-1);
            setState(BaseCadastro.BaseCadastroState.BROWSING);
        } catch (Exception ex) {
            setState(BaseCadastro.BaseCadastroState.BROWSING);
            Log.e("PedidoGourmet", "SetDefault", ex);
        }

    }

    /**
     * Items added during this editing session, as opposed to items loaded with the order.
     */
    private ArrayList<PedidoItem> PedidoItensNovos = new ArrayList<>();

    /**
     * Only items added while BROWSING count as new, so items added while the order is in another
     * state, such as LOADING, are not listed as new. The listener runs after the base add and
     * needs a PedidoItemGourmet.
     */
    @Override
    public void doAddItem(PedidoItem item) {
        if (getState() == BaseCadastro.BaseCadastroState.BROWSING) {
            PedidoItensNovos.add(item);
        }

        super.doAddItem(item);

        if (pedidoGourmetListener != null) {
            pedidoGourmetListener.onAddItem((PedidoItemGourmet) item);
        }
    }

    /**
     * Removes the new items and adds them again with the static PedidoItem.mForcarAgrupar flag
     * set, so they are added under forced grouping. The list is copied first because RemoveItem
     * also removes from PedidoItensNovos. Each removed item is taken off the deleted-items list
     * again, so moving it does not leave it marked as deleted.
     */
    public void agruparItens() throws Exception {
        ArrayList<PedidoItem> itensNovos = new ArrayList<>(PedidoItensNovos);
        for (int i = PedidoItensNovos.size() - 1; i >= 0; i--) {
            PedidoItem item = PedidoItensNovos.get(i);
            RemoveItem(item);
            getPedidoItensDeletados().remove(item);
        }
        PedidoItem.mForcarAgrupar = true;
        for (PedidoItem itemPedido : itensNovos) {
            AddItem(itemPedido);
        }
        PedidoItem.mForcarAgrupar = false;
    }

    /**
     * A gourmet item is marked as not printed.
     */
    @Override
    public void setImpressoGourmet(PedidoItem item) {
        ((PedidoItemGourmet) item).setImpresso(TiposComum.ProdutoImpresso.NAO);
    }

    /**
     * The item's date and time are set to the current moment.
     */
    @Override
    public void UpdateDataHoraItem(PedidoItem item) {
        ((PedidoItemGourmet) item).setDataHora(new Date(System.currentTimeMillis()));
    }

    /**
     * Keeps PedidoItensNovos consistent with the base item list.
     */
    @Override
    public void RemoveItem(PedidoItem item) {
        PedidoItensNovos.remove(item);
        super.RemoveItem(item);
    }

    @Override
    public void LimpaItens() {
        PedidoItensNovos.clear();
        super.LimpaItens();
    }

    /**
     * Does nothing while controls are disabled. Otherwise refreshes the base lists, then rebuilds
     * ListItensNovos from the new items, so bound views see the change, and finally notifies the
     * listener.
     */
    @Override
    public void SetListItens() {
        if (!mIsControlsEnabled) return;

        super.SetListItens();

        ArrayList<HashMap<String, String>> list = listarItens(PedidoItensNovos);

        ListItensNovos.set(list);

        if (pedidoGourmetListener != null) {
            pedidoGourmetListener.onSetListItens();
        }
    }

    /**
     * Lets a caller batch several changes: while false, SetListItens returns at once, and
     * enableConstrols refreshes once at the end.
     */
    private boolean mIsControlsEnabled = true;

    public void enableConstrols() {
        mIsControlsEnabled = true;
        SetListItens();
    }

    public void disableConstrols() {
        mIsControlsEnabled = false;
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip RemoveItem and
     * LimpaItens.
     */
    public ArrayList<PedidoItem> getPedidoItensNovos() {
        return PedidoItensNovos;
    }

    private TrackableField<ArrayList<HashMap<String, String>>> ListItensNovos = new TrackableField<>(new ArrayList<HashMap<String, String>>());

    public ArrayList<HashMap<String, String>> getListItensNovos() {
        return ListItensNovos.get();
    }

    /**
     * Held as a Mesa object but stored as an integer foreign key; the default empty Mesa stands
     * for no table.
     */
    @ORMField(FieldName = "fk_mesa", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Mesa> fk_mesa = new TrackableField<>(new Mesa());

    public Mesa getFk_mesa() {
        return fk_mesa.get();
    }

    public void setFk_mesa(Mesa mesa) {
        fk_mesa.set(mesa);
    }

    /**
     * An id of 0 means no table, so null is returned and no key is stored.
     */
    public Integer getFk_mesaInteger() {
        if (fk_mesa.get().getId() == 0) {
            return null;
        } else {
            return fk_mesa.get().getId();
        }
    }

    /**
     * Loads the table by database id and rejects a table from another company, resetting it to id
     * 0. While the order is LOADING the company check is skipped and any error is only logged, so
     * reading a saved order does not fail; in other states the exception reaches the caller.
     */
    public void setFk_mesaInteger(Integer idDB) throws Exception {
        try {
            if (!getFk_mesa().LoadDB(idDB)) {
                throw new Exception("Mesa não encontrada!");
            }
            if (getFk_mesa().getEmpresa().intValue() != getEmpresaInteger().intValue()
                    && getState() != BaseCadastro.BaseCadastroState.LOADING) {
                getFk_mesa().LoadDB(0);
                throw new Exception("Mesa não encontrada!");
            }

        } catch (Exception ex) {
            Log.e("[PedidoGourmet]", "[setFk_mesaInteger]", ex);
            if (getState() != BaseCadastro.BaseCadastroState.LOADING) {
                throw ex;
            }
        }
    }

    /**
     * Finds the table's _id from its number, looking only at tables of the order's company, then
     * loads it. Unlike setFk_mesaInteger, the company check here also runs while LOADING, but
     * errors are still only rethrown outside LOADING.
     */
    public void setFk_mesaNro(Integer nroMesa) throws Exception {
        try {
            if (getEmpresaInteger() == null) {
                throw new Exception("Empresa não informada!");
            }
            String id = BaseDados.getInstance().
                    getLoockup(String.valueOf(nroMesa), "mesa", "nro_mesa", "_id", "fk_empresa =" + getEmpresaInteger().toString());
            if (id == null) {
                throw new Exception("Mesa não encontrada!");
            }
            if (!getFk_mesa().LoadDB(Integer.parseInt(id))) {
                throw new Exception("Mesa não encontrada!");
            }
            if (getFk_mesa().getEmpresa().intValue() != getEmpresaInteger().intValue()) {
                getFk_mesa().LoadDB(0);
                throw new Exception("Mesa não encontrada!");
            }
        } catch (Exception ex) {
            Log.e("[PedidoGourmet]", "[setFk_mesaNro]", ex);
            if (getState() != BaseCadastro.BaseCadastroState.LOADING) {
                throw ex;
            }
        }
    }


    /**
     * Cover, service and delivery fee fields are stored columns but are overwritten by each
     * executeCalculo, so values set through their setters last only until the next calculation.
     */
    @ORMField(FieldName = "cover_valor_unit", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> CovertValorUnit = new TrackableField<>(0f);
    @ORMField(FieldName = "cover_quant", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> CovertQuant = new TrackableField<>(0f);
    @ORMField(FieldName = "cover_valor_total", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> CovertValorTotal = new TrackableField<>(0f);

    @ORMField(FieldName = "servico_taxa_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ServicoTaxaPercentual = new TrackableField<>(0f);
    @ORMField(FieldName = "servico_taxa_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ServicoTaxaValor = new TrackableField<>(0f);

    @ORMField(FieldName = "entrega_taxa_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> EntregaTaxaValor = new TrackableField<>(0f);

    @ORMField(FieldName = "pessoas_na_mesa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> PessoasNaMesa = new TrackableField<>(0);

    public Integer getPessoasNaMesa() {
        return PessoasNaMesa.get();
    }

    /**
     * Changing the head count recalculates the cover at once for MESA orders when cover applies to
     * tables, without waiting for a full recalculation.
     */
    public void setPessoasNaMesa(Integer pessoasMesa) {
        PessoasNaMesa.set(pessoasMesa);

        if ((ParametrosGourmet.getInstance().getTaxaCouvert() == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.UTILIZASIM
                ||
                ParametrosGourmet.getInstance().getTaxaCouvert() == ParametrosGourmet.TipoTaxaServicoUtilizaTipo.SOMENTEMESA)
                && getGourmetTipos() == GourmetTipo.MESA
                ) {
            atualizaCovert();
        }

    }

    /**
     * Cover per person: 4 people at a configured price of 5.00 give a quantity of 4 and a total of
     * 20.00.
     */
    private void atualizaCovert() {
        CovertQuant.set(PessoasNaMesa.get().floatValue());
        CovertValorUnit.set(ParametrosGourmet.getInstance().getTaxaCouvertValor());
        CovertValorTotal.set(CovertValorUnit.get() * CovertQuant.get());
    }

    @ORMField(FieldName = "nro_ficha_comanda", Tamanho = 10, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> NroFichaComanda = new TrackableField<>("");

    public String getNroFichaComanda() {
        return NroFichaComanda.get();
    }

    public void setNroFichaComanda(String nroFichaComanda) {
        NroFichaComanda.set(nroFichaComanda);
    }

    public Float getEntregaTaxaValor() {
        return EntregaTaxaValor.get();
    }

    public void setEntregaTaxaValor(Float taxaEntrega) {
        EntregaTaxaValor.set(taxaEntrega);
    }

    public Float getServicoTaxaValor() {
        return ServicoTaxaValor.get();
    }

    public void setServicoTaxaValor(Float taxaServico) {
        ServicoTaxaValor.set(taxaServico);
    }

    public Float getServicoTaxaPercentual() {
        return ServicoTaxaPercentual.get();
    }

    public void setServicoTaxaPercentual(Float taxaServico) {
        ServicoTaxaPercentual.set(taxaServico);
    }

    public Float getCovertValorTotal() {
        return CovertValorTotal.get();
    }

    public void setCovertValorTotal(Float couvertTotal) {
        CovertValorTotal.set(couvertTotal);
    }

    public Float getCovertQuant() {
        return CovertQuant.get();
    }

    public void setCovertQuant(Float couvertQuant) {
        CovertQuant.set(couvertQuant);
    }

    public Float getCovertValorUnit() {
        return CovertValorUnit.get();
    }

    public void setCovertValorUnit(Float couvertValorUnit) {
        CovertValorUnit.set(couvertValorUnit);
    }

    /**
     * Single observer of this order's item changes; setting a new one replaces the old.
     */
    public interface PedidoGourmetListener {

        void onAddItem(PedidoItemGourmet item);

        void onSetListItens();
    }

    private PedidoGourmetListener pedidoGourmetListener = null;

    public void setPedidoGourmetListener(PedidoGourmetListener pedidoGourmetListener) {
        this.pedidoGourmetListener = pedidoGourmetListener;
    }

    /**
     * Builds a new list by casting each item, so it throws ClassCastException if any item is not a
     * PedidoItemGourmet.
     */
    public ArrayList<PedidoItemGourmet> getPedidoItensGourmet() {
        ArrayList<PedidoItemGourmet> lista = new ArrayList<>();

        for (PedidoItem item : getPedidoItens()) {
            lista.add((PedidoItemGourmet) item);
        }

        return lista;
    }

    /**
     * Collects the items whose grouping matches, using agrupamentoEquals, so items without a
     * grouping match a null grouping.
     */
    public List<PedidoItemGourmet> findPedidoItensByAgrupamento(PedidoItemAgrupamento agrupamento) {
        List<PedidoItemGourmet> retorno = new ArrayList<>();

        for (PedidoItemGourmet item : getPedidoItensGourmet()) {
            if (agrupamentoEquals(item.getAgrupamento(), agrupamento)) {
                retorno.add(item);
            }
        }

        return retorno;
    }

    /**
     * Every pizza-flavour item in the grouping, in item order; an empty list if none.
     */
    public List<PedidoItemGourmet> getPizzaSabores(PedidoItemAgrupamento agrupamento) {
        List<PedidoItemGourmet> retorno = new ArrayList<>();

        for (PedidoItemGourmet itemGourmet : findPedidoItensByAgrupamento(agrupamento)) {
            if (((ProdutoLoockupGourmet) itemGourmet.getProduto()).getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.PIZZA) {
                retorno.add(itemGourmet);
            }
        }

        return retorno;
    }

    /**
     * First item in the grouping whose product is a MASSA, or null if there is none; getPizzaBorda
     * does the same for BORDA.
     */
    public PedidoItemGourmet getPizzaMassa(PedidoItemAgrupamento agrupamento) {
        for (PedidoItemGourmet itemGourmet : findPedidoItensByAgrupamento(agrupamento)) {
            if (((ProdutoLoockupGourmet) itemGourmet.getProduto()).getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.MASSA) {
                return itemGourmet;
            }
        }

        return null;
    }

    public PedidoItemGourmet getPizzaBorda(PedidoItemAgrupamento agrupamento) {
        for (PedidoItemGourmet itemGourmet : findPedidoItensByAgrupamento(agrupamento)) {
            if (((ProdutoLoockupGourmet) itemGourmet.getProduto()).getTipo_refeicao() == ProdutoLoockupGourmet.ProdutoTipoRefeicao.BORDA) {
                return itemGourmet;
            }
        }

        return null;
    }

    /**
     * Same reference, which includes both being null, counts as equal. Otherwise both groupings
     * need a non-null id, and the ids are compared as int values so that two distinct Integer
     * objects with the same value still match.
     */
    private boolean agrupamentoEquals(PedidoItemAgrupamento agrupamento1, PedidoItemAgrupamento agrupamento2) {
        if (agrupamento1 == agrupamento2) {
            return true;
        }
        if (agrupamento1 == null || agrupamento2 == null) {
            return false;
        }
        if (agrupamento1.getId() == null || agrupamento2.getId() == null) {
            return false;
        }

        return agrupamento1.getId().intValue() == agrupamento2.getId().intValue();
    }
}
