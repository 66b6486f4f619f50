/*
 * Builds a server query over TERMINAL that returns ID, FK_EMPRESA, COD_TERMINAL and STATUS as
 * integers. Two optional pieces of state narrow it: a company id and a terminal code. Both are
 * kept in trackable fields, set through their setters and reset to null by limparFiltro. getFiltro
 * turns whichever of them is set into equality conditions. No grouping, having clause or ordering
 * column is supplied.
 */
package melbeTec.replicador.consulta;

import android.util.Log;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

public class TerminalConsultaServidor extends BaseConsultaServidor{

	private TrackableField<Integer> mEmpresaId; // empresa utilizada como filtro para os terminais
	private TrackableField<Integer> mCodTerminal; // Código do terminal utilizado como filtro

	public TerminalConsultaServidor(){
		mEmpresaId = new TrackableField<>(null);
		mCodTerminal = new TrackableField<>(null);

		addCampo("ID"		   , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FK_EMPRESA"	, ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("COD_TERMINAL", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("STATUS"	, 	ReplicadorBaseCmd.FormatTipo.INTEGER);
	}

	@Override
	protected String getSQL() {
		return "SELECT ID," +
			   "     FK_EMPRESA,"+
			   "     COD_TERMINAL,"+
				"     STATUS" +
			   " FROM TERMINAL ";
	}

    @Override
    public void limparFiltro() {
        try {
            setEmpresaId(null);
            setCodTerminal(null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limparFiltro", e);
        }
    }

	@Override
	protected String getFiltro() {
		String sFiltro = "";
        // Null and 0 both mean no company. The company condition starts from an empty string, so
        // when it is present it comes first.
        if (getEmpresaId() != null && getEmpresaId() != 0) {
            sFiltro = BaseDadosUtil.SetFiltroInteger("FK_EMPRESA", "", getEmpresaId(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        }
        // The terminal condition is added to whatever filter already exists. With only a terminal
        // code set, it becomes the whole filter.
        if (getCodTerminal() != null && getCodTerminal() != 0) {
            sFiltro = BaseDadosUtil.SetFiltroInteger("COD_TERMINAL", sFiltro, getCodTerminal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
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



    public Integer getEmpresaId() {
        return mEmpresaId.get();
    }

    public void setEmpresaId(Integer empresaId) {
        this.mEmpresaId.set(empresaId);
    }

    public Integer getCodTerminal() {
        return mCodTerminal.get();
    }

    public void setCodTerminal(Integer codTerminal) {
        this.mCodTerminal.set(codTerminal);
    }

}
