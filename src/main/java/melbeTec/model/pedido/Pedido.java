/*
 * Models a row of the pedido table together with its items, the items removed since the last save,
 * and display rows for the item list. Items enter through AddItem, which may merge a new item into
 * an equal one or let the item's hook decide; the rest reach doAddItem, which numbers them,
 * registers a recalculation listener, journals them and recalculates. executeCalculo sums the item
 * values into the total fields and rebuilds the display rows, and the OnCalculoRunnig flag keeps
 * item recalculations it triggers from re-entering. Save writes the header first so the items can
 * take its id, then saves the items and deletes the removed ones.
 */
package melbeTec.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.geral.WorkThreadFile;
import melbeTec.model.geral.CadastroEndereco;
import melbeTec.model.geral.Parametros;
import melbeTec.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A sales order with its items and totals. Adding or removing an item, or any recalculation of an
 * item, recalculates the order (executeCalculo) and refreshes the item list (ListItens).
 */
@ORMTable(TableName = "pedido")
public class Pedido extends BaseCadastro {

    /** Kind of gourmet order; the ordinal goes in the "tipo" extra and in pedido.gourmet_tipo. */
    public enum GourmetTipo { MESA, COMANDA, VENDA_DIRETA, DELIVERY }

    /**
     * Header references to other tables are stored as plain ids; SetDefault fills several of them
     * from Parametros for a new order.
     */
    @ORMField(FieldName = "fk_empresa", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Empresa = new TrackableField<>(null);
    @ORMField(FieldName = "fk_cliente", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Cadastro = new TrackableField<>(null);
    /**
     * Unlike the other references, this field holds a whole CadastroEndereco:
     * setEnderecoEntregaInteger reloads it in place, and getEnderecoEntregaInteger reads its id.
     */
    @ORMField(FieldName = "fk_endereco_entrega", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<CadastroEndereco> EnderecoEntrega = new TrackableField<>(new CadastroEndereco());
    @ORMField(FieldName = "fk_tipo_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TipoPedido = new TrackableField<>(null);
    @ORMField(FieldName = "fk_transportadora", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Transportadora = new TrackableField<>(null);
    @ORMField(FieldName = "fk_vendedor", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Vendedor = new TrackableField<>(null);
    @ORMField(FieldName = "fk_vendedor_externo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> VendedorExterno = new TrackableField<>(null);
    @ORMField(FieldName = "fk_usuario_ped", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> SysUsuario = new TrackableField<>(null);
    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TabelaPreco = new TrackableField<>(null);
    @ORMField(FieldName = "fk_fatura_prazo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> FaturaPrazo = new TrackableField<>(null);
    @ORMField(FieldName = "seu_nro_pedido", Tamanho = 30, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> SeuNroPedido = new TrackableField<>("");
    @ORMField(FieldName = "nro_pedido", Tamanho = 20, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> NroPedido = new TrackableField<>("");
    @ORMField(FieldName = "nro_ficha", Tamanho = 10, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> NroFicha = new TrackableField<>("");
    @ORMField(FieldName = "contato", Tamanho = 60, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Contato = new TrackableField<>("");
    @ORMField(FieldName = "observacao", Tamanho = 500, Tipo = ORMField.BaseDadosFieldTipo.STRING)
    protected TrackableField<String> Observacao = new TrackableField<>("");
    @ORMField(FieldName = "data_emissao", Tipo = ORMField.BaseDadosFieldTipo.DATE)
    protected TrackableField<Date> DataEmissao = new TrackableField<>(null);
    @ORMField(FieldName = "data_previsao", Tipo = ORMField.BaseDadosFieldTipo.DATE)
    protected TrackableField<Date> DataPrevisao = new TrackableField<>(null);
    @ORMField(FieldName = "data_hora_abertura", Tipo = ORMField.BaseDadosFieldTipo.DATETIME)
    protected TrackableField<Date> DataHoraAbertura = new TrackableField<>(null);
    /**
     * Enum fields map to INTEGER columns; each starts at the default given here for a new order.
     */
    @ORMField(FieldName = "frete_por_conta", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposPedido.PedidoFretePorConta> FretePorConta = new TrackableField<>(TiposPedido.PedidoFretePorConta.SEM_FRETE);
    @ORMField(FieldName = "finalidade_nfe", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposPedido.PedidoFinalidadeNfe> FinalidadeNFE = new TrackableField<>(TiposPedido.PedidoFinalidadeNfe.NORMAL);
    @ORMField(FieldName = "status", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposComum.PedidoStatus> Status = new TrackableField<>(TiposComum.PedidoStatus.DIGITACAO);
    @ORMField(FieldName = "origem", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<TiposPedido.PedidoOrigem> Origem = new TrackableField<>(TiposPedido.PedidoOrigem.RETAGUARDA);
    /**
     * A new order starts as VENDA_DIRETA; setGourmetTipos changes it and recalculates.
     */
    @ORMField(FieldName = "gourmet_tipo", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<GourmetTipo> GourmetTipos = new TrackableField<>(GourmetTipo.VENDA_DIRETA);
    @ORMField(FieldName = "controle_itens", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> ControleItens = new TrackableField<>(0);

    /**
     * executeCalculo overwrites the totals below from the items. TotalDispesasDiversas is the
     * exception: no item sum touches it, and it enters TotalPedido as stored.
     */
    @ORMField(FieldName = "total_produto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalProduto = new TrackableField<>(0f);
    @ORMField(FieldName = "total_desconto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalDesconto = new TrackableField<>(0f);
    @ORMField(FieldName = "total_acrescimo", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalAcrescimo = new TrackableField<>(0f);
    @ORMField(FieldName = "total_ipi", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalIpi = new TrackableField<>(0f);
    @ORMField(FieldName = "total_st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalStBase = new TrackableField<>(0f);
    @ORMField(FieldName = "total_st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalStValor = new TrackableField<>(0f);
    @ORMField(FieldName = "total_comissao", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalComissao = new TrackableField<>(0f);
    @ORMField(FieldName = "total_frete", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFrete = new TrackableField<>(0f);
    @ORMField(FieldName = "total_despesas_diversas", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalDispesasDiversas = new TrackableField<>(0f);
    @ORMField(FieldName = "total_icms", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalIcms = new TrackableField<>(0f);
    @ORMField(FieldName = "total_seguro", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalSeguro = new TrackableField<>(0f);
    @ORMField(FieldName = "total_fcp_st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPSTBase = new TrackableField<>(0f);
    @ORMField(FieldName = "total_fcp_st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalFCPSTValor = new TrackableField<>(0f);
    /**
     * ICMS, ST base, FCP ST base and commission are summed into their own totals but are not part
     * of this one.
     */
    @ORMField(FieldName = "total_pedido", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalPedido = new TrackableField<>(0f);

    /**
     * Items in the order they were added; listarItens reverses this order for display.
     */
    protected ArrayList<PedidoItem> PedidoItens = new ArrayList<>();
    /**
     * Saved items taken out since the last Save; Save deletes them and then empties the list.
     * Items that were never saved are not kept here.
     */
    private final ArrayList<PedidoItem> PedidoItensDeletados = new ArrayList<>();
    /**
     * Wrapped in a TrackableField, so views bound to getListItens refresh when SetListItens
     * replaces the list.
     */
    private final TrackableField<ArrayList<HashMap<String, String>>> ListItens = new TrackableField<>(new ArrayList<HashMap<String, String>>());

    /** True while executeCalculo runs, so item recalculations it causes do not start it again. */
    protected boolean OnCalculoRunnig = false;
    /**
     * Optional journal; null means no journaling, and each item method checks for it before use.
     */
    private WorkThreadFile mWorkThreadFile = null;

    /**
     * One listener, registered on each item by doAddItem and removed by RemoveItem.
     */
    private final PedidoItem.onCalculoAutomatico mOnCalculoItem = new PedidoItem.onCalculoAutomatico() {
        @Override
        public void onCalculo(Object table) {
            // The contains check ignores items that are no longer in this order. During
            // executeCalculo(true), the OnCalculoRunnig flag makes this call return at once, so
            // the order is summed only once.
            if (PedidoItens.contains(table)) executeCalculo(false);
        }
    };

    /** The item type of this kind of order (PedidoDB creates them when loading). */
    public PedidoItem NovoItem() {
        // Returns a plain PedidoItem here; an overriding order type can return its own item class.
        return new PedidoItem();
    }

    /**
     * Journal of this order (null = none), after its init: it gets the header and the items now
     * in the order, then every item added or removed.
     */
    public void setWorkThreadFile(WorkThreadFile workThreadFile) {
        // Replaces any earlier journal without notifying it; passing null only stops journaling.
        mWorkThreadFile = workThreadFile;
        if (workThreadFile == null) return;
        // The header goes first, then each item already present, so the journal starts from the
        // full current order.
        workThreadFile.updatePedido(this);
        for (PedidoItem item : PedidoItens) workThreadFile.addItem(item);
    }

    @Override
    public void Novo(boolean setDefault) {
        // The lists are cleared directly, without RemoveItem: the items are neither queued for
        // deletion nor journaled, and their listeners stay registered, though the contains check
        // then ignores them.
        PedidoItens.clear();
        PedidoItensDeletados.clear();
        super.Novo(setDefault);
        // Recalculating after the reset brings every total back to 0 and empties the display list.
        executeCalculo(false);
    }

    @Override
    public void SetDefault() {
        super.SetDefault();
        // Empresa and price table are the effective values from Parametros, so they may come from
        // the server configuration; the other ids are the local defaults.
        Parametros parametros = Parametros.getInstace();
        Empresa.set(parametros.getEmpresaInteger());
        Cadastro.set(parametros.getClienteInteger());
        Vendedor.set(parametros.getVendedorInteger());
        TipoPedido.set(parametros.getTipoPedidoInteger());
        TabelaPreco.set(parametros.getTabelaPrecoPadraoInteger());
        // Both dates take the current moment; DataPrevisao is left unset.
        DataEmissao.set(new Date());
        DataHoraAbertura.set(new Date());
    }

    /** Saves the header, then the items (with this order's id) and the deletions. */
    @Override
    public void Save(boolean replicar) throws Exception {
        // The header is saved first, so a new order has its id before the items are linked to it.
        super.Save(replicar);
        for (PedidoItem item : PedidoItens) {
            item.setFk_pedidoInteger(getId());
            // Save is called for every item on each order save.
            item.Save(replicar);
        }
        // Deletions run after the item saves; if any save throws, the pending deletions stay
        // queued for the next Save.
        for (PedidoItem item : PedidoItensDeletados) {
            item.Delete();
        }
        PedidoItensDeletados.clear();
    }

    //<editor-fold desc="Items">

    /**
     * Adds the item, unless the onNewProduto hook of the item defers it (BeforeAddItem false).
     * With PedidoItem.mForcarAgrupar an equal item takes the quantity instead.
     */
    public void AddItem(PedidoItem item) throws Exception {
        // With grouping forced, a new item matching an existing one is merged before any hook
        // runs. The existing quantity grows, and the new item is never added, numbered or
        // journaled. Example: existing 2 plus new 3 gives 5.
        if (PedidoItem.mForcarAgrupar) {
            for (PedidoItem existente : PedidoItens) {
                // existente != item skips the item itself when it is already in the list.
                if (existente != item && item.isAgrupavel(existente)) {
                    existente.setQuantidade(existente.getQuantidade() + item.getQuantidade());
                    return;
                }
            }
        }
        PedidoItem.onNewProduto hook = item.getOnNewProduto();
        // Hooks are skipped while the order is LOADING, so stored items go straight in.
        if (hook != null && getState() != BaseCadastroState.LOADING) {
            // The hook gets a callback that calls doAddItem directly, so an item it adds later
            // bypasses grouping and the hook.
            boolean adicionar = hook.BeforeAddItem(item, new PedidoItem.PedidoItemListener() {
                @Override
                public void addItem(PedidoItem pPedidoItem) {
                    doAddItem(pPedidoItem);
                }
            });
            // False means the hook keeps control; the item enters only if the hook uses the
            // callback.
            if (!adicionar) return;
        }
        doAddItem(item);
    }

    /** Puts the item in the order with the next sequence and recalculates. */
    public void doAddItem(PedidoItem item) {
        // Only an item without a sequence (null or 0) gets one, so loaded items keep theirs.
        // Example: existing sequences 1 and 3 give 4, and an empty order gives 1.
        if (item.getSequencia() == null || item.getSequencia() == 0) {
            int sequencia = 0;
            for (PedidoItem existente : PedidoItens)
                sequencia = Math.max(sequencia, existente.getSequencia() == null ? 0 : existente.getSequencia());
            item.setSequencia(sequencia + 1);
        }
        // While LOADING, the gourmet hooks are skipped, so a loaded item keeps its stored printed
        // flag and time.
        if (getState() != BaseCadastroState.LOADING) {
            setImpressoGourmet(item);
            UpdateDataHoraItem(item);
        }
        // The listener is added after the item joins the list, so the item's recalculations pass
        // the contains check; journaling and recalculation come last.
        PedidoItens.add(item);
        item.addOnCalculoListener(mOnCalculoItem);
        if (mWorkThreadFile != null) mWorkThreadFile.addItem(item);
        executeCalculo(false);
    }

    /** Hook of the gourmet order: marks a new item as not yet printed. */
    public void setImpressoGourmet(PedidoItem item) {
    }

    /** Hook of the gourmet order: stamps a new item with the time. */
    public void UpdateDataHoraItem(PedidoItem item) {
    }

    /** Takes the item out; a saved item is deleted on the next Save. */
    public void RemoveItem(PedidoItem item) {
        // remove matches by equals; an item not in the order returns with no change and no
        // recalculation.
        if (!PedidoItens.remove(item)) return;
        item.removeOnCalculoListener(mOnCalculoItem);
        // Only saved items (id neither null nor 0) are queued for deletion; an unsaved item is
        // simply dropped.
        if (item.getId() != null && item.getId() != 0) PedidoItensDeletados.add(item);
        if (mWorkThreadFile != null) mWorkThreadFile.removeItem(item);
        executeCalculo(false);
    }

    public void LimpaItens() {
        // Iterates over a copy because RemoveItem changes PedidoItens; each removal recalculates
        // the order.
        for (PedidoItem item : new ArrayList<>(PedidoItens)) {
            RemoveItem(item);
        }
    }

    /**
     * Returns the live list: adding or removing through it skips the listener, the journal and the
     * recalculation.
     */
    public ArrayList<PedidoItem> getPedidoItens() { return PedidoItens; }

    public ArrayList<PedidoItem> getPedidoItensDeletados() { return PedidoItensDeletados; }

    /** Refreshes the rows of the item list (listarItens of every item). */
    public void SetListItens() {
        // Setting a new list object notifies the views bound to ListItens.
        ListItens.set(listarItens(PedidoItens));
    }

    /** Rows of the items, newest first: _id, sequencia, descricao, valorunit, valortotal, quantidade. */
    protected static ArrayList<HashMap<String, String>> listarItens(List<PedidoItem> itens) {
        // Example: items with sequences 1, 2 and 3 give rows 3, 2 and 1.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Iterates backwards so the newest added item is listed first.
        for (int i = itens.size() - 1; i >= 0; i--) {
            PedidoItem item = itens.get(i);
            HashMap<String, String> map = new HashMap<>();
            // Both "_id" and "sequencia" carry the item sequence.
            map.put("_id", String.valueOf(item.getSequencia()));
            map.put("sequencia", String.valueOf(item.getSequencia()));
            map.put("descricao", item.getProdutoDescricao());
            // Values and quantity are formatted by GenericUtils, so every row holds display
            // strings.
            map.put("valorunit", GenericUtils.formatarValor(item.getUnitValor()));
            map.put("valortotal", GenericUtils.formatarValor(item.getTotalLiquido()));
            map.put("quantidade", GenericUtils.formatarQuantidade(item.getQuantidade()));
            list.add(map);
        }
        return list;
    }

    public ArrayList<HashMap<String, String>> getListItens() { return ListItens.get(); }
    //</editor-fold>

    //<editor-fold desc="Calculation">

    /**
     * Recalculates the totals; with calcularItens each item recalculates itself first. Nested
     * calls (from item recalculations during the calculation) are skipped.
     */
    public void executeCalculo(boolean calcularItens) {
        // A nested call does nothing, not even refresh the list; the outer call does that when it
        // finishes.
        if (OnCalculoRunnig) return;
        OnCalculoRunnig = true;
        try {
            // Items recalculate with the flag set, so each item's listener call to
            // executeCalculo(false) returns at once.
            if (calcularItens) {
                for (PedidoItem item : PedidoItens) item.executeCalculo();
            }
        } finally {
            // Runs in finally, so the totals are still summed and the flag cleared when an item
            // throws; that exception then propagates.
            executeCalculo();
        }
    }

    /** Sums the item values into the order totals. */
    public void executeCalculo() {
        // Called directly, it neither checks nor sets the flag, yet clears it in finally; it reads
        // the items' current values without asking them to recalculate.
        try {
            float produto = 0, desconto = 0, acrescimo = 0, ipi = 0, stBase = 0, stValor = 0, comissao = 0, frete = 0,
                    icms = 0, seguro = 0, fcpStBase = 0, fcpStValor = 0;
            // An empty order gives 0 for every summed total.
            for (PedidoItem item : PedidoItens) {
                produto += item.getTotalUnitBruto();
                desconto += item.getDescontoValor();
                acrescimo += item.getAcrescimoValor();
                ipi += item.getIPIValor();
                stBase += item.getSTBase();
                stValor += item.getSTValor();
                comissao += item.getComissaoValor();
                frete += item.getFreteValor();
                icms += item.getIcmsValor();
                seguro += item.getSeguroValor();
                fcpStBase += item.getFCPSTBase();
                fcpStValor += item.getFCPSTValor();
            }
            TotalProduto.set(produto);
            TotalDesconto.set(desconto);
            TotalAcrescimo.set(acrescimo);
            TotalIpi.set(ipi);
            TotalStBase.set(stBase);
            TotalStValor.set(stValor);
            TotalComissao.set(comissao);
            TotalFrete.set(frete);
            TotalIcms.set(icms);
            TotalSeguro.set(seguro);
            TotalFCPSTBase.set(fcpStBase);
            TotalFCPSTValor.set(fcpStValor);
            // Example: products 100, discount 10, surcharge 5, IPI 2, ST 3, freight 4, other
            // expenses 1, insurance and FCP ST 0, giving 105.
            TotalPedido.set(produto - desconto + acrescimo + ipi + stValor + frete + TotalDispesasDiversas.get() + seguro + fcpStValor);
        } finally {
            OnCalculoRunnig = false;
            // Runs in finally, so the flag is reset and the display list rebuilt even when a
            // summing step throws.
            SetListItens();
        }
    }

    public Float getTotalProduto() { return TotalProduto.get(); }

    public Float getTotalDesconto() { return TotalDesconto.get(); }

    public Float getTotalAcrescimo() { return TotalAcrescimo.get(); }

    public Float getTotalPedido() { return TotalPedido.get(); }
    //</editor-fold>

    //<editor-fold desc="Header">
    public Integer getEmpresaInteger() { return Empresa.get(); }

    public void setEmpresaInteger(Integer empresa) { setField(Empresa, empresa); }

    public String getEmpresaFantasia() { return GenericUtils.getDescricao(Empresa.get(), "empresa", "fantasia"); }

    public Integer getCadastroInteger() { return Cadastro.get(); }

    public void setCadastroInteger(Integer cadastro) { setField(Cadastro, cadastro); }

    public String getCadastroFantasia() { return GenericUtils.getDescricao(Cadastro.get(), "cadastro", "fantasia"); }

    public CadastroEndereco getEnderecoEntrega() { return EnderecoEntrega.get(); }

    public Integer getEnderecoEntregaInteger() {
        // An address object whose id is null or 0 means no delivery address, and is reported as
        // null.
        Integer id = EnderecoEntrega.get().getId();
        return id == null || id == 0 ? null : id;
    }

    /** Loads the delivery address; 0 or null means pick-up at the counter. */
    public void setEnderecoEntregaInteger(Integer endereco) throws Exception {
        // A failed load is accepted for null or 0, meaning counter pick-up; for a real id it
        // throws before setField runs.
        if (!EnderecoEntrega.get().LoadDB(endereco) && endereco != null && endereco != 0)
            throw new Exception("Endereço de entrega não encontrado!");
        // The reloaded object goes to setField, just as the other setters pass their new values.
        setField(EnderecoEntrega, EnderecoEntrega.get());
    }

    public Integer getTipoPedidoInteger() { return TipoPedido.get(); }

    public void setTipoPedidoInteger(Integer tipoPedido) { setField(TipoPedido, tipoPedido); }

    public String getTipoPedidoDescricao() { return GenericUtils.getDescricao(TipoPedido.get(), "tipo_pedido", "descricao"); }

    public Integer getTransportadoraInteger() { return Transportadora.get(); }

    public void setTransportadoraInteger(Integer transportadora) { setField(Transportadora, transportadora); }

    public Integer getVendedorInteger() { return Vendedor.get(); }

    public void setVendedorInteger(Integer vendedor) { setField(Vendedor, vendedor); }

    public Integer getVendedorExternoInteger() { return VendedorExterno.get(); }

    public void setVendedorExternoInteger(Integer vendedor) { setField(VendedorExterno, vendedor); }

    public Integer getSysUsuarioInteger() { return SysUsuario.get(); }

    public void setSysUsuarioInteger(Integer usuario) { setField(SysUsuario, usuario); }

    public Integer getTabelaPrecoInteger() { return TabelaPreco.get(); }

    public void setTabelaPrecoInteger(Integer tabelaPreco) { setField(TabelaPreco, tabelaPreco); }

    public String getTabelaPrecoDescricao() { return GenericUtils.getDescricao(TabelaPreco.get(), "tabela_preco", "descricao"); }

    public Integer getFaturaPrazoInteger() { return FaturaPrazo.get(); }

    public void setFaturaPrazoInteger(Integer faturaPrazo) { setField(FaturaPrazo, faturaPrazo); }

    public String getSeuNroPedido() { return SeuNroPedido.get(); }

    public void setSeuNroPedido(String seuNroPedido) { setField(SeuNroPedido, seuNroPedido); }

    public String getNroPedido() { return NroPedido.get(); }

    public void setNroPedido(String nroPedido) { setField(NroPedido, nroPedido); }

    public String getNroFicha() { return NroFicha.get(); }

    public void setNroFicha(String nroFicha) { setField(NroFicha, nroFicha); }

    public String getContato() { return Contato.get(); }

    public void setContato(String contato) { setField(Contato, contato); }

    public String getObservacao() { return Observacao.get(); }

    public void setObservacao(String observacao) { setField(Observacao, observacao); }

    public Date getDataEmissao() { return DataEmissao.get(); }

    public void setDataEmissao(Date dataEmissao) { setField(DataEmissao, dataEmissao); }

    public Date getDataPrevisao() { return DataPrevisao.get(); }

    public void setDataPrevisao(Date dataPrevisao) { setField(DataPrevisao, dataPrevisao); }

    public TiposPedido.PedidoFretePorConta getFretePorConta() { return FretePorConta.get(); }

    public void setFretePorConta(TiposPedido.PedidoFretePorConta fretePorConta) { setField(FretePorConta, fretePorConta); }

    public TiposPedido.PedidoFinalidadeNfe getFinalidadeNFE() { return FinalidadeNFE.get(); }

    public void setFinalidadeNFE(TiposPedido.PedidoFinalidadeNfe finalidade) { setField(FinalidadeNFE, finalidade); }

    public TiposComum.PedidoStatus getStatus() { return Status.get(); }

    public void setStatus(TiposComum.PedidoStatus status) { setField(Status, status); }

    public TiposPedido.PedidoOrigem getOrigem() { return Origem.get(); }

    public void setOrigem(TiposPedido.PedidoOrigem origem) { setField(Origem, origem); }

    public GourmetTipo getGourmetTipos() { return GourmetTipos.get(); }

    /** The type decides the fees, so the order is recalculated. */
    public void setGourmetTipos(GourmetTipo tipo) {
        // The type is set before recalculating, so the calculation sees the new type.
        setField(GourmetTipos, tipo);
        executeCalculo(false);
    }

    public Integer getControleItens() { return ControleItens.get(); }

    /**
     * Takes an int, so this setter cannot store null in the field.
     */
    public void setControleItens(int controleItens) { setField(ControleItens, controleItens); }
    //</editor-fold>

}
