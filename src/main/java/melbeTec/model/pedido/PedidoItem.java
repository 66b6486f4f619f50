/*
 * Persists one order line in pedido_item and keeps its money fields consistent: each quantity,
 * price, discount, increase, freight and insurance setter stores its value through setField and
 * then calls executeCalculo, which fills the derived totals and, outside LOADING, notifies each
 * onCalculoAutomatico listener. Product choice flows from setReferencia or setCodigoBarra through
 * a BaseDados lookup into setProdutoInteger. That method reloads the item's own ProdutoLoockup,
 * prices it from the item's price table and passes the item to the onNewProduto hook. The price is
 * read from TabelaPreco at that moment, so the price table has to be set before the product; a
 * null table prices the item at 0.
 */
package melbeTec.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

/**
 * One line of an order: product, quantity, unit value and the values derived from them. Every
 * change of quantity, unit value, discount or increase recalculates the line and tells the
 * onCalculoAutomatico listeners (the order and the journal).
 */
@ORMTable(TableName = "pedido_item")
public class PedidoItem extends BaseCadastro {

    /**
     * While true, AddItem merges an item into an equal one already in the order (same product and
     * unit value) instead of adding a new line.
     */
    public static boolean mForcarAgrupar = false;

    /** Hooks of the app that types the order (e.g. the gourmet PedidoItemEspecificacao). */
    public interface onNewProduto {
        /** Called when a product is set on the item; may reject it by throwing. */
        void NovoProduto(PedidoItem pPedidoItem) throws Exception;

        /**
         * Called by setReferencia when no produto row has this reference; it receives the text as
         * typed, untrimmed, although the lookup used the trimmed text.
         */
        void ReferenciaNaoEncontrada(String pReferencia, PedidoItem pPedidoItem) throws Exception;

        /**
         * Called by setCodigoBarra when no produto_codigo_barra row matches; it also receives the
         * untrimmed text.
         */
        void CodBarrasNaoEncontrado(String pCodBarras, PedidoItem pPedidoItem) throws Exception;

        /**
         * Called before the item joins the order. False defers the addition: the hook adds the
         * item later through pListener.
         */
        boolean BeforeAddItem(PedidoItem pPedidoItem, PedidoItemListener pListener);
    }

    public interface PedidoItemListener {
        void addItem(PedidoItem pPedidoItem);
    }

    /** Told after the item recalculated itself. */
    public interface onCalculoAutomatico {
        /**
         * executeCalculo passes the recalculated item itself as table.
         */
        void onCalculo(Object table);
    }

    public static class ProdutoMateriaPrimaException extends Exception {
        public ProdutoMateriaPrimaException(String message) {
            super(message);
        }
    }

    /**
     * Null until the item is tied to an order; getMasterValue turns it into the master key text,
     * or null.
     */
    @ORMField(FieldName = "fk_pedido", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_pedido = new TrackableField<>(null);
    @ORMField(FieldName = "sequencia", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Sequencia = new TrackableField<>(0);
    /**
     * Filled by the overridable newProduto while fields initialise, so an override runs before the
     * subclass's own fields are set and must not rely on them.
     */
    @ORMField(FieldName = "fk_produto", ForeignKey = true, Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<ProdutoLoockup> Produto = new TrackableField<>(newProduto());
    /**
     * Set by setCodigoBarra after the product is found; setProdutoInteger never clears it, so
     * choosing a product another way keeps an earlier barcode id.
     */
    @ORMField(FieldName = "fk_codigo_barra", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_codigo_barra = new TrackableField<>(null);
    /**
     * Read by setProdutoInteger to price a new product; with null, getValorVenda returns 0.
     */
    @ORMField(FieldName = "fk_tabela_preco", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> TabelaPreco = new TrackableField<>(null);
    @ORMField(FieldName = "fk_vendedor", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Vendedor = new TrackableField<>(null);
    /**
     * Starts at 1, so a new priced item grossing 10 per unit totals 10 at once.
     */
    @ORMField(FieldName = "quantidade", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Quantidade = new TrackableField<>(1f);
    @ORMField(FieldName = "valor_unitario", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> UnitValor = new TrackableField<>(0f);
    /**
     * Holds the whole line, not one unit: executeCalculo stores quantity times (unit value plus
     * extras) here.
     */
    @ORMField(FieldName = "total_unit_bruto", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalUnitBruto = new TrackableField<>(0f);
    /**
     * A nonzero percentage makes executeCalculo overwrite DescontoValor; a zero one leaves the
     * stored value as it is.
     */
    @ORMField(FieldName = "desconto_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> DescontoPercentual = new TrackableField<>(0f);
    @ORMField(FieldName = "desconto_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> DescontoValor = new TrackableField<>(0f);
    @ORMField(FieldName = "acrescimo_percentual", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> AcrescimoPercentual = new TrackableField<>(0f);
    @ORMField(FieldName = "acrescimo_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> AcrescimoValor = new TrackableField<>(0f);
    /**
     * executeCalculo adds IPI, ST, FCP ST, freight and insurance values to the net total; the
     * base, commission and ICMS fields are only stored.
     */
    @ORMField(FieldName = "ipi_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IPIValor = new TrackableField<>(0f);
    @ORMField(FieldName = "st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> STBase = new TrackableField<>(0f);
    @ORMField(FieldName = "st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> STValor = new TrackableField<>(0f);
    @ORMField(FieldName = "comissao_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> ComissaoValor = new TrackableField<>(0f);
    @ORMField(FieldName = "frete_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FreteValor = new TrackableField<>(0f);
    @ORMField(FieldName = "icms_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> IcmsValor = new TrackableField<>(0f);
    @ORMField(FieldName = "seguro_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> SeguroValor = new TrackableField<>(0f);
    @ORMField(FieldName = "fcp_st_base", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTBase = new TrackableField<>(0f);
    @ORMField(FieldName = "fcp_st_valor", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> FCPSTValor = new TrackableField<>(0f);
    @ORMField(FieldName = "total_liquido", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> TotalLiquido = new TrackableField<>(0f);

    /**
     * Listeners run in the order they were added; duplicates are allowed, and remove drops one
     * occurrence.
     */
    private final ArrayList<onCalculoAutomatico> mOnCalculoListeners = new ArrayList<>();
    /**
     * When null, an unknown reference or barcode throws instead of being handed on.
     */
    private onNewProduto mOnNewProduto = null;

    /** The product record of this kind of item; gourmet items use their own. */
    protected ProdutoLoockup newProduto() {
        return new ProdutoLoockup();
    }

    @Override
    protected String getMasterValue() {
        return Fk_pedido.get() == null ? null : Fk_pedido.get().toString();
    }

    public void setOnNewProduto(onNewProduto listener) { mOnNewProduto = listener; }

    public onNewProduto getOnNewProduto() { return mOnNewProduto; }

    public void addOnCalculoListener(onCalculoAutomatico listener) { mOnCalculoListeners.add(listener); }

    public void removeOnCalculoListener(onCalculoAutomatico listener) { mOnCalculoListeners.remove(listener); }

    /** Value added to each unit by the item's extras (gourmet pizza extras). */
    protected float getValorAdicionalUnitario() {
        return 0f;
    }

    /**
     * Gross = quantity x (unit value + extras); a percentage (discount or increase) gives its value; net =
     * gross - discount + increase + IPI + ST + FCP ST + freight + insurance.
     */
    public void executeCalculo() {
        // Example: quantity 2, unit value 10, no extras gives 20; a 10% discount then gives 2, and
        // net is 18 plus any IPI, ST, FCP ST, freight and insurance.
        TotalUnitBruto.set(getQuantidade() * (getUnitValor() + getValorAdicionalUnitario()));
        // Only a nonzero percentage recomputes the value, so a value set directly survives later
        // recalculations.
        if (DescontoPercentual.get() != 0f)
            DescontoValor.set(TotalUnitBruto.get() * DescontoPercentual.get() / 100f);
        if (AcrescimoPercentual.get() != 0f)
            AcrescimoValor.set(TotalUnitBruto.get() * AcrescimoPercentual.get() / 100f);
        TotalLiquido.set(TotalUnitBruto.get() - DescontoValor.get() + AcrescimoValor.get() + IPIValor.get()
                + STValor.get() + FCPSTValor.get() + FreteValor.get() + SeguroValor.get());
        // Listeners stay silent while the record is loading. They are called over a copy of the
        // list, so a listener may add or remove listeners without disturbing the loop.
        if (getState() != BaseCadastroState.LOADING) {
            for (onCalculoAutomatico listener : new ArrayList<>(mOnCalculoListeners))
                listener.onCalculo(this);
        }
    }

    public Integer getFk_pedidoInteger() { return Fk_pedido.get(); }

    public void setFk_pedidoInteger(Integer pedido) { setField(Fk_pedido, pedido); }

    public Integer getSequencia() { return Sequencia.get(); }

    public void setSequencia(Integer sequencia) { setField(Sequencia, sequencia); }

    public ProdutoLoockup getProduto() { return Produto.get(); }

    public Integer getProdutoInteger() {
        Integer id = Produto.get().getId();
        // Both null and 0 mean the item has no product.
        return id == null || id == 0 ? null : id;
    }

    /**
     * Loads the product; outside LOADING the onNewProduto hook then checks it and may reject it.
     */
    public void setProdutoInteger(Integer produto) throws Exception {
        // Null or 0 passes even when LoadDB finds nothing; only a nonzero id without a row is an
        // error.
        if (!Produto.get().LoadDB(produto) && produto != null && produto != 0)
            throw new Exception("Produto não encontrado!");
        // Re-sets the field with the same instance, because LoadDB changed that record in place
        // rather than replacing it.
        setField(Produto, Produto.get());
        // setUnitValor recalculates the line; a loaded row keeps its stored price instead of being
        // repriced.
        if (getState() != BaseCadastroState.LOADING && getProdutoInteger() != null)
            setUnitValor(Produto.get().getValorVenda(getTabelaPrecoInteger()));
        // The hook runs after the price is set, so NovoProduto sees the priced item; an exception
        // it throws reaches the caller with the product already stored.
        if (mOnNewProduto != null && getState() != BaseCadastroState.LOADING)
            mOnNewProduto.NovoProduto(this);
    }

    /**
     * The product typed by its reference; an unknown reference goes to the onNewProduto hook
     * (e.g. a grade or combo code), or fails without one.
     */
    public void setReferencia(String referencia) throws Exception {
        // The lookup returns the product's _id as text, or null when no reference matches.
        String produto = BaseDados.getInstance().getLoockup(referencia.trim(), "produto", "referencia", "_id", null);
        if (produto != null)
            setProdutoInteger(Integer.valueOf(produto));
        else if (mOnNewProduto != null)
            mOnNewProduto.ReferenciaNaoEncontrada(referencia, this);
        else
            throw new Exception("Referencia não encontrada!");
    }

    /** The product read by its barcode; an unknown barcode goes to the onNewProduto hook, or fails without one. */
    public void setCodigoBarra(String codigoBarra) throws Exception {
        String codigo = BaseDados.getInstance().getLoockup(codigoBarra.trim(), "produto_codigo_barra", "codigo_barra", "_id", null);
        if (codigo != null) {
            // A second lookup maps the barcode row id to its fk_produto. The product is set first,
            // so a rejection by NovoProduto throws before Fk_codigo_barra is stored.
            setProdutoInteger(Integer.valueOf(BaseDados.getInstance().getLoockup(codigo, "produto_codigo_barra", "_id", "fk_produto", null)));
            setFk_codigo_barraInteger(Integer.valueOf(codigo));
        } else if (mOnNewProduto != null)
            mOnNewProduto.CodBarrasNaoEncontrado(codigoBarra, this);
        else
            throw new Exception("Produto não encontrado!");
    }

    public String getProdutoDescricao() { return Produto.get().getDescricao(); }

    public Integer getFk_codigo_barraInteger() { return Fk_codigo_barra.get(); }

    public void setFk_codigo_barraInteger(Integer codigoBarra) { setField(Fk_codigo_barra, codigoBarra); }

    public Integer getTabelaPrecoInteger() { return TabelaPreco.get(); }

    public void setTabelaPrecoInteger(Integer tabelaPreco) { setField(TabelaPreco, tabelaPreco); }

    public Integer getVendedorInteger() { return Vendedor.get(); }

    public void setVendedorInteger(Integer vendedor) { setField(Vendedor, vendedor); }

    public Float getQuantidade() { return Quantidade.get(); }

    public void setQuantidade(Float quantidade) {
        setField(Quantidade, quantidade);
        executeCalculo();
    }

    public Float getUnitValor() { return UnitValor.get(); }

    public void setUnitValor(Float unitValor) {
        setField(UnitValor, unitValor);
        executeCalculo();
    }

    public Float getTotalUnitBruto() { return TotalUnitBruto.get(); }

    public Float getDescontoPercentual() { return DescontoPercentual.get(); }

    public void setDescontoPercentual(Float percentual) {
        setField(DescontoPercentual, percentual);
        executeCalculo();
    }

    public Float getDescontoValor() { return DescontoValor.get(); }

    /** A discount value replaces the percentage. */
    public void setDescontoValor(Float valor) {
        // The percentage is zeroed first so executeCalculo keeps the value: after a 10% discount,
        // setDescontoValor(5) leaves 0% and 5.
        setField(DescontoPercentual, 0f);
        setField(DescontoValor, valor);
        executeCalculo();
    }

    public Float getAcrescimoPercentual() { return AcrescimoPercentual.get(); }

    public void setAcrescimoPercentual(Float percentual) {
        setField(AcrescimoPercentual, percentual);
        executeCalculo();
    }

    public Float getAcrescimoValor() { return AcrescimoValor.get(); }

    /** An increase value replaces the percentage. */
    public void setAcrescimoValor(Float valor) {
        // As with the discount, a percentage of 0 keeps the new value through executeCalculo.
        setField(AcrescimoPercentual, 0f);
        setField(AcrescimoValor, valor);
        executeCalculo();
    }

    public Float getIPIValor() { return IPIValor.get(); }

    public Float getSTBase() { return STBase.get(); }

    public Float getSTValor() { return STValor.get(); }

    public Float getComissaoValor() { return ComissaoValor.get(); }

    public Float getFreteValor() { return FreteValor.get(); }

    public void setFreteValor(Float valor) {
        setField(FreteValor, valor);
        executeCalculo();
    }

    public Float getIcmsValor() { return IcmsValor.get(); }

    public Float getSeguroValor() { return SeguroValor.get(); }

    public void setSeguroValor(Float valor) {
        setField(SeguroValor, valor);
        executeCalculo();
    }

    public Float getFCPSTBase() { return FCPSTBase.get(); }

    public Float getFCPSTValor() { return FCPSTValor.get(); }

    public Float getTotalLiquido() { return TotalLiquido.get(); }

    /** Whether AddItem may merge this item into the given one. */
    public boolean isAgrupavel(PedidoItem outro) {
        // Items merge only with the same concrete class, the same non-null product and an exactly
        // equal Float unit value; extras are not compared.
        return outro.getClass() == getClass() && getProdutoInteger() != null
                && getProdutoInteger().equals(outro.getProdutoInteger())
                && getUnitValor().equals(outro.getUnitValor());
    }
}
