package br.com.syrotix.gourmet.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.syrotix.gourmet.R;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.dialog.FiltrosDialog;
import melbeTec.model.geral.Parametros;
import melbeTec.replicador.consulta.BaseConsultaServidor;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;
import melbeTec.view.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The finished orders (BAIXADO, FATURADO) of the company, read from the server, optionally
 * filtered by a period of their opening date and by client (Filtros).
 */
public class PedidoVendaConsultaView extends BaseActivity implements FiltrosDialog.FiltrosDialogListener {

    /** The server query of the finished orders. */
    public static class Consulta extends BaseConsultaServidor {
        private Date mDataInicial;
        private Date mDataFinal;
        private Integer mClienteId;

        public Consulta() {
            addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
            addCampo("NRO_PEDIDO", ReplicadorBaseCmd.FormatTipo.STRING);
            addCampo("DATA_HORA_ABERTURA", ReplicadorBaseCmd.FormatTipo.DATE_TIME);
            addCampo("TOTAL_PEDIDO", ReplicadorBaseCmd.FormatTipo.FLOAT);
            addCampo("FANTASIA", ReplicadorBaseCmd.FormatTipo.STRING);
            setMensagem("Consultando pedidos");
        }

        @Override
        protected String getSQL() {
            return "SELECT P.ID, P.NRO_PEDIDO, P.DATA_HORA_ABERTURA, P.TOTAL_PEDIDO, C.FANTASIA FROM PEDIDO P LEFT JOIN CADASTRO C ON C.ID = P.FK_CADASTRO";
        }

        @Override
        protected String getFiltro() {
            String filtro = "P.STATUS IN (" + TiposComum.PedidoStatus.BAIXADO.ordinal() + ", " + TiposComum.PedidoStatus.FATURADO.ordinal() + ")";
            filtro = BaseDadosUtil.SetFiltroInteger("P.FK_EMPRESA", filtro, Parametros.getInstace().getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            filtro = BaseDadosUtil.SetFiltroInteger("P.FK_CADASTRO", filtro, mClienteId, BaseDadosUtil.FiltroIntegerTipo.IGUAL);
            SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            if (mDataInicial != null) filtro += " AND P.DATA_HORA_ABERTURA >= '" + dia.format(mDataInicial) + " 00:00:00'";
            if (mDataFinal != null) filtro += " AND P.DATA_HORA_ABERTURA <= '" + dia.format(mDataFinal) + " 23:59:59'";
            return filtro;
        }

        @Override
        protected String getGroupBy() {
            return null;
        }

        @Override
        protected String getHaving() {
            return null;
        }

        @Override
        protected String getOrdem() {
            return "P.DATA_HORA_ABERTURA DESC";
        }

        @Override
        public void limparFiltro() {
            setFiltro(null, null, null);
        }

        public void setFiltro(Date pDataInicial, Date pDataFinal, Integer pClienteId) {
            mDataInicial = pDataInicial;
            mDataFinal = pDataFinal;
            mClienteId = pClienteId;
        }
    }

    /** Period (opening date) and client of the finished orders. */
    public static class Filtros extends FiltrosDialog {
        private final Campo[] mCampos = {
                new Campo(R.id.PedidoVendaFiltros_tvDataInicial, R.string.DataInicial, null, null, true),
                new Campo(R.id.PedidoVendaFiltros_tvDataFinal, R.string.DataFinal, null, null, true),
                new Campo(R.id.PedidoVendaFiltros_tvCliente, R.string.Cliente, "cadastro", "fantasia")};

        public Filtros(Activity activity, FiltrosDialogListener listener, Consulta consulta, View parent) {
            super(activity, listener, consulta, parent, R.layout.dialog_filtros_pedido_venda, null);
            for (final Campo campo : mCampos)
                findViewById(campo.getViewId()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPesquisa(campo);
                    }
                });
        }

        @Override
        public boolean isSearchViewVisible() {
            return false;
        }

        @Override
        protected void setFiltro() {
            ((Consulta) getConsulta()).setFiltro(getRegistroDate(R.id.PedidoVendaFiltros_tvDataInicial),
                    getRegistroDate(R.id.PedidoVendaFiltros_tvDataFinal), getRegistroId(R.id.PedidoVendaFiltros_tvCliente));
            mListener.onSetFiltro();
        }

        @Override
        protected void limparFiltro() {
            super.limparFiltro();
            for (Campo campo : mCampos) {
                setRegistroId(campo.getViewId(), null);
                setRegistroDescricao(campo.getViewId(), null);
            }
        }

        @Override
        protected Campo[] onGetCamposComum() {
            return mCampos;
        }

        @Override
        protected void onSetCamposEspecificos() {
        }
    }

    private final Consulta mConsulta = new Consulta();
    private Filtros mFiltros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_venda_consulta);
        setTitle(R.string.PedidosFinalizados);
        ((ListView) findViewById(R.id.PedidoVendaConsulta_lvPedidos)).setEmptyView(findViewById(R.id.PedidoVendaConsulta_tvVazio));
        findViewById(R.id.PedidoVendaConsulta_btnFiltros).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFiltros == null) mFiltros = new Filtros(PedidoVendaConsultaView.this, PedidoVendaConsultaView.this, mConsulta, v);
                mFiltros.show();
            }
        });
        onSetFiltro();
    }

    @Override
    public void onSetFiltro() {
        mConsulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                ((ListView) findViewById(R.id.PedidoVendaConsulta_lvPedidos)).setAdapter(new SimpleAdapter(PedidoVendaConsultaView.this,
                        mConsulta.getResultado(), R.layout.lista_pedido_venda_consulta,
                        new String[]{"NRO_PEDIDO", "FANTASIA", "DATA_HORA_ABERTURA", "TOTAL_PEDIDO"},
                        new int[]{R.id.ListaPedidoVendaConsulta_tvNroPedido, R.id.ListaPedidoVendaConsulta_tvCliente,
                                R.id.ListaPedidoVendaConsulta_tvData, R.id.ListaPedidoVendaConsulta_tvTotal}));
            }

            @Override
            public void OnErro(String pMensagem) {
                MensagemView.show(PedidoVendaConsultaView.this, pMensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        mConsulta.execute(this);
    }
}
