/*
 * Holds the app-wide settings as one shared instance: getInstace creates it lazily and setInstace
 * swaps in a loaded one. Most values live in plain fields with defaults, with enum choices kept as
 * ordinals. A few, such as the server-configuration flag, the client id and the theme, are read
 * from and written to the device record, which is loaded once and cached. Empresa, price table and
 * both decimal-place settings go through doServidor, which picks the server configuration's value
 * when the device follows a loaded configuration that has one, else the local field. Description
 * getters read mAlterado, so a bound view re-reads them whenever an id setter calls alterado.
 */
package melbeTec.model.geral;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.application.br.ApplicationContext;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.FuncoesUteis;

import melbeTec.utils.GenericUtils;

/**
 * Settings of the app: defaults of a new order, user control, order settlement, server
 * connection. One instance (getInstace) kept by ParametrosDB; the device's own record is
 * getInstanceDispositivo.
 */
public class Parametros {
    /**
     * Shared instance; null until the first getInstace or setInstace call, and replaced as a whole
     * by setInstace.
     */
    private static Parametros sInstance;

    /** The device record is the parametros row with this id. */
    private static final int ID_DISPOSITIVO = 1;

    /** Read by the descriptions and set by their ids, so a bound description follows its id. */
    private final transient TrackableField<Integer> mAlterado = new TrackableField<>(0);
    /**
     * Device record cached on first use by getInstanceDispositivo; transient, so it is left out of
     * serialization and an instance without it loads it again on first use.
     */
    private transient Dispositivo mDispositivo;
    /**
     * Server configuration cached by getInstanceServidor; this class never clears it, so within
     * one instance a later change of the device's configuration id is not followed.
     */
    private transient ConfiguracaoMobile mServidor;

    private Integer mEmpresa;
    private Integer mCliente;
    private Integer mVendedor;
    private Integer mTipoPedido;
    private Integer mTabelaPrecoPadrao;
    private Integer mUsuarioPadrao;
    /**
     * mUsuarioVendedor, mControla_usuario, mProdutoCodigoTipos and mTipoVendaDesconto keep the
     * ordinal of their ParametrosTipos enum, and each defaults to that enum's first constant, 0.
     */
    private Integer mUsuarioVendedor = ParametrosTipos.UsuarioVendedorTipo.PADRAO.ordinal();
    private Integer mControla_usuario = ParametrosTipos.ControlaUsuarioTipo.NAO.ordinal();
    private Boolean mReautenticar_usuario = false;
    /**
     * Local decimal places for values and quantities; the getters may return the server's numbers
     * instead, through doServidor.
     */
    private Integer mCasasDecimais = 2;
    private Integer mCasasDecimaisQuantidade = 3;
    private Integer mProdutoCodigoTipos = ParametrosTipos.ProdutoCodigoTipo.CODIGO.ordinal();
    private Integer mTipoVendaDesconto = ParametrosTipos.VendaDescontoTipo.Nenhum.ordinal();
    /**
     * Kept as the enum itself, unlike the ordinal fields above.
     */
    private ParametrosTipos.PrecoCustoVendaTipo mPrecoCustoVenda = ParametrosTipos.PrecoCustoVendaTipo.PRECO_PADRAO_NAO_EXIBIR_CUSTO;
    private Boolean mMultiEmpresa = false;
    private Boolean mAgrupamentoProduto = false;
    private Boolean mNotificacaoSemRede = false;
    private Boolean mCpfCnpjNulo = false;
    private Boolean mPedidoBaixaUtiliza = false;
    /**
     * Kept as the enum; the Integer getter and setter convert to and from its ordinal (PDV 0,
     * PDV_CONTROLE_CAIXA 1).
     */
    private ParametrosTipos.TipoPedidoBaixa mTipoPedidoBaixa = ParametrosTipos.TipoPedidoBaixa.PDV;
    private Integer mPedidoBaixaNroCaixa = 1;
    private Boolean mControlaCaixa = false;
    private Boolean mControlaTrocaOperador = false;
    private Integer mTerminal;
    private Boolean mUtilizaCodigoBarrasFormatado = false;
    /**
     * Positions 2 and 7 by default; neither setter checks one position against the other.
     */
    private Integer mCodigoBarrasProdutoIni = 2;
    private Integer mCodigoBarrasProdutoFim = 7;

    /**
     * Connection settings live only in this object's fields; the strings start empty and the ports
     * start null, so a reader must handle an unset port.
     */
    private String mServidor_ip = "";
    private String mServidor_iplocal = "";
    private Integer mServidor_porta;
    private Integer mServidor_portalocal;
    private String mServidor_user = "";
    private String mServidor_password = "";
    private boolean mUtilizaAutenticacaoLocal = false;
    private String mAutenticacaoLocalUsuario = "";
    private String mAutenticacaoLocalSenha = "";
    /**
     * Replication prefers the remote address until another preference is set.
     */
    private ReplicadorConfig.ServidorPreferencial mServidor_Preferencial = ReplicadorConfig.ServidorPreferencial.REMOTO;

    /**
     * Synchronized so two threads on first use cannot create two instances; later calls just
     * return the shared one.
     */
    public static synchronized Parametros getInstace() {
        if (sInstance == null) {
            sInstance = new Parametros();
        }
        return sInstance;
    }

    /** Makes the given settings the current ones (ParametrosDB after loading). */
    public static synchronized void setInstace(Parametros parametros) {
        // No null check: passing null makes the next getInstace build a fresh default instance.
        sInstance = parametros;
    }

    /** The device record: the dispositivo row, or a new one when there is none yet. */
    public Dispositivo getInstanceDispositivo() {
        // The first call creates the record and tries to load row 1; later calls return the cached
        // one.
        if (mDispositivo == null) {
            mDispositivo = new Dispositivo();
            try {
                mDispositivo.LoadDB(ID_DISPOSITIVO);
            } catch (Exception ex) {
                // A failed load is only logged, leaving the new record with its defaults, so
                // callers get a record rather than an exception.
                Log.e("Parametros", "getInstanceDispositivo", ex);
            }
            // A device not yet saved gets its fixed row id, so Save writes that row.
            mDispositivo.setId(ID_DISPOSITIVO);
        }
        return mDispositivo;
    }

    /** The server's mobile configuration record, first the one the device follows (LoadDB another). */
    public ConfiguracaoMobile getInstanceServidor() {
        // Loaded after the device record, because the device gives the configuration row to read;
        // a failed load is only logged.
        if (mServidor == null) {
            mServidor = new ConfiguracaoMobile();
            try {
                mServidor.LoadDB(getInstanceDispositivo().getConfiguracaoMobileInteger());
            } catch (Exception ex) {
                Log.e("Parametros", "getInstanceServidor", ex);
            }
        }
        return mServidor;
    }

    /** The server's value while the device uses a loaded server configuration that has one. */
    private Integer doServidor(Integer proprio, Integer doServidor) {
        // Example: the device follows the server, the configuration is loaded and the server gives
        // 4 decimal places, so getCasasDecimais returns 4. If the device stops following it, or
        // the server value is null, the local 2 comes back. Callers evaluate getInstanceServidor()
        // for the argument first, so these getters load the server record even when its value goes
        // unused.
        if (!getUsaConfigServidor() || getInstanceServidor().getId() == null || doServidor == null) return proprio;
        return doServidor;
    }

    /** Version of the installed app. */
    public String getBuild() {
        return FuncoesUteis.getVersion(ApplicationContext.get());
    }

    /**
     * Read from the device record, not from a field here.
     */
    public Dispositivo.TemaTipo getTema() { return getInstanceDispositivo().getTema(); }

    /**
     * Each id setter bumps this counter; the description getters read it, so bindings that track
     * them re-run and fetch the new description.
     */
    private void alterado() { mAlterado.set(mAlterado.get() + 1); }

    /** The defaults a new order needs: the empresa. */
    public void validar() throws Exception {
        // Checks the effective empresa, so a server-supplied one passes even when the local field
        // is null; 0 counts as unset.
        if (getEmpresaInteger() == null || getEmpresaInteger() == 0) throw new Exception("Empresa não definida!");
    }

    //<editor-fold desc="Defaults of a new order">
    public Integer getEmpresaInteger() { return doServidor(mEmpresa, getInstanceServidor().getEmpresaInteger()); }

    /**
     * The local field changes even while the getter returns the server's value, so the new value
     * shows only once the server one no longer applies.
     */
    public void setEmpresaInteger(Integer empresa) { mEmpresa = empresa; alterado(); }

    /**
     * Reading mAlterado first registers the dependency; the description is looked up for the
     * effective empresa, not the local field.
     */
    public String getEmpresaFantasia() { mAlterado.get(); return GenericUtils.getDescricao(getEmpresaInteger(), "empresa", "fantasia"); }

    public Integer getClienteInteger() { return mCliente; }

    public void setClienteInteger(Integer cliente) { mCliente = cliente; alterado(); }

    /**
     * mCliente has no server override, so this description follows the local field.
     */
    public String getClienteFantasia() { mAlterado.get(); return GenericUtils.getDescricao(mCliente, "cadastro", "fantasia"); }

    public Integer getVendedorInteger() { return mVendedor; }

    public void setVendedorInteger(Integer vendedor) { mVendedor = vendedor; alterado(); }

    public String getVendedorFantasia() { mAlterado.get(); return GenericUtils.getDescricao(mVendedor, "cadastro", "fantasia"); }

    public Integer getTipoPedidoInteger() { return mTipoPedido; }

    public void setTipoPedidoInteger(Integer tipoPedido) { mTipoPedido = tipoPedido; alterado(); }

    public String getTipoPedidoDescricao() { mAlterado.get(); return GenericUtils.getDescricao(mTipoPedido, "tipo_pedido", "descricao"); }

    public Integer getTabelaPrecoPadraoInteger() { return doServidor(mTabelaPrecoPadrao, getInstanceServidor().getTabelaPrecoInteger()); }

    public void setTabelaPrecoPadraoInteger(Integer tabelaPreco) { mTabelaPrecoPadrao = tabelaPreco; alterado(); }

    /**
     * Like empresa, this description follows the server's price table whenever doServidor picks
     * it.
     */
    public String getTabelaPrecoPadraoDescricao() { mAlterado.get(); return GenericUtils.getDescricao(getTabelaPrecoPadraoInteger(), "tabela_preco", "descricao"); }

    public Integer getUsuarioPadraoInteger() { return mUsuarioPadrao; }

    public void setUsuarioPadraoInteger(Integer usuario) { mUsuarioPadrao = usuario; alterado(); }

    public String getUsuarioPadraoDescricao() { mAlterado.get(); return GenericUtils.getDescricao(mUsuarioPadrao, "sys_usuario", "nome"); }

    /**
     * Indexes the enum by the stored ordinal: 0 gives PADRAO and 1 gives USUARIO; any other number
     * throws ArrayIndexOutOfBoundsException.
     */
    public ParametrosTipos.UsuarioVendedorTipo getUsuarioVendedor() { return ParametrosTipos.UsuarioVendedorTipo.values()[mUsuarioVendedor]; }

    public Integer getUsuarioVendedorInteger() { return mUsuarioVendedor; }

    /**
     * Unlike the id setters, this one does not call alterado; no description depends on this
     * value.
     */
    public void setUsuarioVendedorInteger(Integer tipo) { mUsuarioVendedor = tipo; }
    //</editor-fold>

    //<editor-fold desc="General">
    public Boolean getControla_usuario() { return mControla_usuario != ParametrosTipos.ControlaUsuarioTipo.NAO.ordinal(); }

    public Integer getControla_usuarioInteger() { return mControla_usuario; }

    public void setControla_usuarioInteger(Integer tipo) { mControla_usuario = tipo; }

    public Boolean getReautenticar_usuario() { return mReautenticar_usuario; }

    public void setReautenticar_usuario(Boolean reautenticar) { mReautenticar_usuario = reautenticar; }

    public Integer getCasasDecimais() { return doServidor(mCasasDecimais, getInstanceServidor().getCasasDecimais()); }

    public void setCasasDecimais(Integer casas) { mCasasDecimais = casas; }

    /** DecimalFormat pattern of values, e.g. "#,##0.00" for 2 places. */
    public String getCasasDecimaisMask() {
        // Built from the effective decimal places, where the first place adds the point: 0 gives
        // "#,##0" and 3 gives "#,##0.000".
        StringBuilder mask = new StringBuilder("#,##0");
        for (int i = 0; i < getCasasDecimais(); i++) mask.append(i == 0 ? ".0" : "0");
        return mask.toString();
    }

    /**
     * Quantity places default to 3 locally and follow the server the same way as value places.
     */
    public Integer getCasasDecimaisQuantidade() { return doServidor(mCasasDecimaisQuantidade, getInstanceServidor().getCasasDecimaisQuantidade()); }

    public void setCasasDecimaisQuantidade(Integer casas) { mCasasDecimaisQuantidade = casas; }

    public Integer getProdutoCodigoTiposInteger() { return mProdutoCodigoTipos; }

    public void setProdutoCodigoTiposInteger(Integer tipo) { mProdutoCodigoTipos = tipo; }

    public Integer getTipoVendaDescontoInteger() { return mTipoVendaDesconto; }

    public void setTipoVendaDescontoInteger(Integer tipo) { mTipoVendaDesconto = tipo; }

    public ParametrosTipos.PrecoCustoVendaTipo getPrecoCustoVenda() { return mPrecoCustoVenda; }

    public void setPrecoCustoVenda(ParametrosTipos.PrecoCustoVendaTipo tipo) { mPrecoCustoVenda = tipo; }

    public Boolean getMultiEmpresa() { return mMultiEmpresa; }

    public void setMultiEmpresa(Boolean multiEmpresa) { mMultiEmpresa = multiEmpresa; }

    public Boolean getAgrupamentoProduto() { return mAgrupamentoProduto; }

    public void setAgrupamentoProduto(Boolean agrupamento) { mAgrupamentoProduto = agrupamento; }

    public Boolean getNotificacaoSemRede() { return mNotificacaoSemRede; }

    public void setNotificacaoSemRede(Boolean notificacao) { mNotificacaoSemRede = notificacao; }

    public Boolean getCpfCnpjNulo() { return mCpfCnpjNulo; }

    public void setCpfCnpjNulo(Boolean cpfCnpjNulo) { mCpfCnpjNulo = cpfCnpjNulo; }

    /** Kept by the device record, whose change starts the fetch of the server configuration. */
    public boolean getUsaConfigServidor() { return getInstanceDispositivo().getUsaConfigServidor(); }

    /**
     * Writes only to the cached device record; switching it changes at once which source
     * doServidor uses for empresa, price table and decimal places.
     */
    public void setUsaConfigServidor(boolean usa) { getInstanceDispositivo().setUsaConfigServidor(usa); }

    public Integer getTerminalInteger() { return mTerminal; }

    public void setTerminalInteger(Integer terminal) { mTerminal = terminal; }

    /** Scale barcodes: the product code lies between these positions. */
    public Boolean getUtilizaCodigoBarrasFormatado() { return mUtilizaCodigoBarrasFormatado; }

    public void setUtilizaCodigoBarrasFormatado(Boolean utiliza) { mUtilizaCodigoBarrasFormatado = utiliza; }

    /**
     * Start and end of the product code default to 2 and 7.
     */
    public Integer getCodigoBarrasProdutoIni() { return mCodigoBarrasProdutoIni; }

    public void setCodigoBarrasProdutoIni(Integer posicao) { mCodigoBarrasProdutoIni = posicao; }

    public Integer getCodigoBarrasProdutoFim() { return mCodigoBarrasProdutoFim; }

    public void setCodigoBarrasProdutoFim(Integer posicao) { mCodigoBarrasProdutoFim = posicao; }
    //</editor-fold>

    //<editor-fold desc="Order settlement">
    public Boolean getPedidoBaixaUtiliza() { return mPedidoBaixaUtiliza; }

    public void setPedidoBaixaUtiliza(Boolean utiliza) { mPedidoBaixaUtiliza = utiliza; }

    public ParametrosTipos.TipoPedidoBaixa getTipoPedidoBaixa() { return mTipoPedidoBaixa; }

    public void setTipoPedidoBaixa(ParametrosTipos.TipoPedidoBaixa tipo) { mTipoPedidoBaixa = tipo; }

    /**
     * Needs a non-null enum; the field starts as PDV, which gives 0.
     */
    public Integer getTipoPedidoBaixaInteger() { return mTipoPedidoBaixa.ordinal(); }

    /**
     * The number indexes the enum: 0 is PDV and 1 is PDV_CONTROLE_CAIXA; other numbers throw, and
     * null fails on unboxing.
     */
    public void setTipoPedidoBaixaInteger(Integer tipo) { mTipoPedidoBaixa = ParametrosTipos.TipoPedidoBaixa.values()[tipo]; }

    public Boolean getControlaCaixa() { return mControlaCaixa; }

    public void setControlaCaixa(Boolean controla) { mControlaCaixa = controla; }

    public Boolean getControlaTrocaOperador() { return mControlaTrocaOperador; }

    public void setControlaTrocaOperador(Boolean controla) { mControlaTrocaOperador = controla; }

    public Integer getPedidoBaixaNroCaixa() { return mPedidoBaixaNroCaixa; }

    public void setPedidoBaixaNroCaixa(Integer nroCaixa) { mPedidoBaixaNroCaixa = nroCaixa; }
    //</editor-fold>

    //<editor-fold desc="Server">
    public String getServidor_ip() { return mServidor_ip; }

    public void setServidor_ip(String ip) { mServidor_ip = ip; }

    public String getServidor_iplocal() { return mServidor_iplocal; }

    public void setServidor_iplocal(String ip) { mServidor_iplocal = ip; }

    public Integer getServidor_porta() { return mServidor_porta; }

    public void setServidor_porta(Integer porta) { mServidor_porta = porta; }

    public Integer getServidor_portalocal() { return mServidor_portalocal; }

    public void setServidor_portalocal(Integer porta) { mServidor_portalocal = porta; }

    public String getServidor_user() { return mServidor_user; }

    public void setServidor_user(String user) { mServidor_user = user; }

    public String getServidor_password() { return mServidor_password; }

    public void setServidor_password(String password) { mServidor_password = password; }

    public boolean getUtilizaAutenticacaoLocal() { return mUtilizaAutenticacaoLocal; }

    public void setUtilizaAutenticacaoLocal(boolean utiliza) { mUtilizaAutenticacaoLocal = utiliza; }

    public String getAutenticacaoLocalUsuario() { return mAutenticacaoLocalUsuario; }

    public void setAutenticacaoLocalUsuario(String usuario) { mAutenticacaoLocalUsuario = usuario; }

    public String getAutenticacaoLocalSenha() { return mAutenticacaoLocalSenha; }

    public void setAutenticacaoLocalSenha(String senha) { mAutenticacaoLocalSenha = senha; }

    /**
     * Kept on the device record rather than in this object, like the server-configuration flag and
     * the theme.
     */
    public String getServidor_Id_Cliente() { return getInstanceDispositivo().getServidor_Id_Cliente(); }

    public void setServidor_Id_Cliente(String idCliente) { getInstanceDispositivo().setServidor_Id_Cliente(idCliente); }

    /** Which server (local or remote address) replication tries first, or uses alone. */
    public ReplicadorConfig.ServidorPreferencial getServidor_Preferencial() { return mServidor_Preferencial; }

    public void setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial preferencial) { mServidor_Preferencial = preferencial; }
    //</editor-fold>

}
