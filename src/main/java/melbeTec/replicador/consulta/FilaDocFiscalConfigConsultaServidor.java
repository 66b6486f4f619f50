/*
 * Builds a server query over FILA_DOC_FISCAL_CONFIG (alias CFG) that returns ID and DESCRICAO
 * ordered by description. Its only filter state is an order id. When that id is set,
 * configurations are limited to the company of that order through a subquery. limparFiltro clears
 * the id.
 */
package melbeTec.replicador.consulta;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

public class FilaDocFiscalConfigConsultaServidor extends BaseConsultaServidor{
    private TrackableField<Integer> mPedidoId; //pedido utilizado como filtro para as configurações

    public FilaDocFiscalConfigConsultaServidor(){
        mPedidoId = new TrackableField<>(null);

        addCampo("ID"         , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DESCRICAO"    , ReplicadorBaseCmd.FormatTipo.STRING);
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
        return "SELECT CFG.ID,"    +
                "     CFG.DESCRICAO"    +
                " FROM FILA_DOC_FISCAL_CONFIG CFG";
    }

    @Override
    protected String getFiltro() {
        String sFiltro = "";
        // Null and 0 both mean no order, which leaves the filter empty. Otherwise the id is
        // written into the SQL text, so order 42 yields CFG.FK_EMPRESA = (SELECT FIRST 1
        // PED.FK_EMPRESA FROM PEDIDO PED WHERE PED.ID = 42).
        if (getPedidoId() != null && getPedidoId() != 0) {
            sFiltro = BaseDadosUtil.SetFiltro("(CFG.FK_EMPRESA = (SELECT FIRST 1 PED.FK_EMPRESA FROM PEDIDO PED WHERE PED.ID = "+getPedidoId()+"))", "");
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
		// The column is left unqualified, unlike the CFG-prefixed columns in the SELECT.
		return "DESCRICAO";
	}

    public Integer getPedidoId() {
        return mPedidoId.get();
    }

    public void setPedidoId(Integer pedidoId) {
        this.mPedidoId.set(pedidoId);
    }
}
