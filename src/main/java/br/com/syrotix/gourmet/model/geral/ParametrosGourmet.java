package br.com.syrotix.gourmet.model.geral;

/**
 * Gourmet settings of the device: pizza pricing, service fee, delivery fee and couvert. Edited on
 * the gourmet settings screen and kept with the other parameters by ParametrosDB.
 */
public class ParametrosGourmet {

    /** How the delivery fee of a DELIVERY order is found. */
    public enum TipoTaxaEntregaTipo { Fixa, PorRegiao, Percentual, PorCliente }

    /** Which order types pay the fee (service fee and couvert). */
    public enum TipoTaxaServicoUtilizaTipo { UTILIZANAO, UTILIZASIM, SOMENTECOMANDA, SOMENTEMESA }

    /** Price of a pizza of several flavours: the dearest flavour, or the average of the halves. */
    public enum ParametrosGourmetPizza { MAIOR_VALOR, MEIA_A_MEIO }

    private static ParametrosGourmet sInstance;

    private ParametrosGourmetPizza mPizzaValor = ParametrosGourmetPizza.MAIOR_VALOR;
    private TipoTaxaServicoUtilizaTipo mTaxaServico = TipoTaxaServicoUtilizaTipo.UTILIZANAO;
    private Float mTaxaServicoPercentual = 0f;
    private boolean mUtilizaTaxaEntrega = false;
    private TipoTaxaEntregaTipo mTipoTaxaEntrega = TipoTaxaEntregaTipo.Fixa;
    private Float mTaxaEntregaValor = 0f;
    private TipoTaxaServicoUtilizaTipo mTaxaCouvert = TipoTaxaServicoUtilizaTipo.UTILIZANAO;
    private Float mTaxaCouvertValor = 0f;

    public static synchronized ParametrosGourmet getInstance() {
        if (sInstance == null) {
            sInstance = new ParametrosGourmet();
        }
        return sInstance;
    }

    /** Replaces the settings, e.g. with those loaded by ParametrosDB. */
    public static synchronized void setInstance(ParametrosGourmet parametros) {
        sInstance = parametros;
    }

    //<editor-fold desc="Ordinals, for the settings spinners">
    public Integer getPizzaValorInteger() { return mPizzaValor.ordinal(); }

    public void setPizzaValorInteger(Integer valor) { mPizzaValor = ParametrosGourmetPizza.values()[valor]; }

    public Integer getTaxaServicoInteger() { return mTaxaServico.ordinal(); }

    public void setTaxaServicoInteger(Integer valor) { mTaxaServico = TipoTaxaServicoUtilizaTipo.values()[valor]; }

    public Integer getTipoTaxaEntregaInteger() { return mTipoTaxaEntrega.ordinal(); }

    public void setTipoTaxaEntregaInteger(Integer valor) { mTipoTaxaEntrega = TipoTaxaEntregaTipo.values()[valor]; }

    public Integer getTaxaCouvertInteger() { return mTaxaCouvert.ordinal(); }

    public void setTaxaCouvertInteger(Integer valor) { mTaxaCouvert = TipoTaxaServicoUtilizaTipo.values()[valor]; }

    /** 0/1 = UTILIZANAO/UTILIZASIM. */
    public Integer getUtilizaTaxaEntregaInteger() {
        return (mUtilizaTaxaEntrega ? TipoTaxaServicoUtilizaTipo.UTILIZASIM : TipoTaxaServicoUtilizaTipo.UTILIZANAO).ordinal();
    }

    public void setUtilizaTaxaEntregaInteger(Integer valor) {
        mUtilizaTaxaEntrega = valor != null && valor == TipoTaxaServicoUtilizaTipo.UTILIZASIM.ordinal();
    }
    //</editor-fold>

    public ParametrosGourmetPizza getPizzaValor() { return mPizzaValor; }

    public void setPizzaValor(ParametrosGourmetPizza pizzaValor) { mPizzaValor = pizzaValor; }

    public TipoTaxaServicoUtilizaTipo getTaxaServico() { return mTaxaServico; }

    public void setTaxaServico(TipoTaxaServicoUtilizaTipo taxaServico) { mTaxaServico = taxaServico; }

    public Float getTaxaServicoPercentual() { return mTaxaServicoPercentual; }

    public void setTaxaServicoPercentual(Float percentual) { mTaxaServicoPercentual = percentual; }

    public boolean UtilizaTaxaEntrega() { return mUtilizaTaxaEntrega; }

    public void setUtilizaTaxaEntrega(boolean utiliza) { mUtilizaTaxaEntrega = utiliza; }

    public TipoTaxaEntregaTipo getTipoTaxaEntrega() { return mTipoTaxaEntrega; }

    public void setTipoTaxaEntrega(TipoTaxaEntregaTipo tipo) { mTipoTaxaEntrega = tipo; }

    /** The fixed fee, or the percentage of the products for Percentual. */
    public Float getTaxaEntregaValor() { return mTaxaEntregaValor; }

    public void setTaxaEntregaValor(Float valor) { mTaxaEntregaValor = valor; }

    public TipoTaxaServicoUtilizaTipo getTaxaCouvert() { return mTaxaCouvert; }

    public void setTaxaCouvert(TipoTaxaServicoUtilizaTipo taxaCouvert) { mTaxaCouvert = taxaCouvert; }

    public Float getTaxaCouvertValor() { return mTaxaCouvertValor; }

    public void setTaxaCouvertValor(Float valor) { mTaxaCouvertValor = valor; }
}
