/*
 * Builds a server query over NOTA_FISCAL (alias NF) that returns ID, NRO_NOTA and
 * MODELO_DOC_FISCAL, all typed as integers. Its only filter state is an order id, set through
 * setPedidoId and cleared by limparFiltro. When the id is set, only the invoices linked to that
 * order through NF.FK_PEDIDO are returned. No grouping, having clause or ordering column is
 * supplied.
 */
package melbeTec.replicador.consulta;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

public class NotaFiscalConsultaServidor extends BaseConsultaServidor{

    private TrackableField<Integer> mPedidoId; //pedido utilizado como filtro para as notas fiscais

	public NotaFiscalConsultaServidor(){
        mPedidoId = new TrackableField<>(null);

		addCampo("ID"                   , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("NRO_NOTA"             , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("MODELO_DOC_FISCAL"    , ReplicadorBaseCmd.FormatTipo.INTEGER);
	}

    @Override
    public void limparFiltro() {
        try {
            setPedidoId(null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limparFiltro", e);
        }
    }

    @Override
    protected String getSQL() {
        return "SELECT NF.ID,"    +
                "     NF.NRO_NOTA"    +
                ",     NF.MODELO_DOC_FISCAL" +
                " FROM NOTA_FISCAL NF ";
    }

    @Override
    protected String getFiltro() {
        String sFiltro = "";
        if (getPedidoId() != null && getPedidoId() != 0) {
            // Null and 0 both mean no order, so the filter stays empty. Otherwise the filter is a
            // single equality on NF.FK_PEDIDO built from an empty string, for example FK_PEDIDO
            // equal to 42 for order 42.
            sFiltro = BaseDadosUtil.SetFiltroInteger("NF.FK_PEDIDO", "", getPedidoId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }
        return sFiltro;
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
		// Null here means no ordering column is passed on.
		return null;
	}

    public Integer getPedidoId() {
        return mPedidoId.get();
    }

    public void setPedidoId(Integer pedidoId) {
        this.mPedidoId.set(pedidoId);
    }
}
