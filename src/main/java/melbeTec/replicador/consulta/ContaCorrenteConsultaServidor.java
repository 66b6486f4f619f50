/*
 * Builds a server query over CONTA_CORRENTE (alias CC) that returns ID, DESCRICAO and a formatted
 * account number, ordered by CC.DESCRICAO. getFiltro rebuilds its filter on each call from the
 * selected company, the account type and the account status. Unlike the card query, limparFiltro
 * resets status to ATIVO instead of null. The company is held as a loaded CadastroLoockup, which
 * is validated when it is set.
 */
package melbeTec.replicador.consulta;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.genericmodel.R;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.lib.tipo.TiposComum;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.model.geral.CadastroLoockup;

public class ContaCorrenteConsultaServidor extends BaseConsultaServidor {

    /**
     * Created once and reloaded in place; an id of 0 means no company is selected.
     */
    private TrackableField<CadastroLoockup> mEmpresa;
    private TrackableField<TiposComum.ContaCorrenteTipo> mTipo;
    private TrackableField<TiposComum.ContaCorrenteStatus> mStatus;

    public ContaCorrenteConsultaServidor(){
        mEmpresa = new TrackableField<>(new CadastroLoockup());
        mTipo    = new TrackableField<>(null);
        mStatus    = new TrackableField<>(null);

        addCampo("ID"         , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DESCRICAO"    , ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("NUMERO_CONTA"       , ReplicadorBaseCmd.FormatTipo.STRING);
    }

    @Override
    public void limparFiltro() {
        try {
            setEmpresaInteger(null);
            setTipo(null);
            // After clearing, status is still ATIVO, so the query lists only active accounts
            // unless the caller sets the status to null.
            setStatus(TiposComum.ContaCorrenteStatus.ATIVO);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limparFiltro", e);
        }
    }

    @Override
    protected String getSQL() {
        // NUMERO_CONTA joins the number and its check digit with a hyphen, for example NUMERO 1234
        // and DIGITO_NUMERO 5 give 1234-5. It is declared as a STRING column in the constructor.
        return "SELECT CC.ID,"    +
                "     CC.DESCRICAO"    +
                ",     (CC.NUMERO || '-' || CC.DIGITO_NUMERO)NUMERO_CONTA" +
                " FROM CONTA_CORRENTE CC";
    }

    @Override
    protected String getFiltro() {
        String sFiltro = "";
        if (getEmpresaInteger() != null) {
            // Every column here is qualified with the CC alias to match the FROM clause. The null
            // test and the equality test on cc.fk_empresa are combined in one call, and that
            // result starts the filter.
            sFiltro = BaseDadosUtil.SetFiltro(BaseDadosUtil.SetFiltro("cc.fk_empresa is null",
                                          BaseDadosUtil.SetFiltroInteger("cc.fk_empresa", "", getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL, true), true), "");
        }
        if (getStatus() != null) {
            // Status and type are compared by enum ordinal, so reordering those enum constants
            // changes which stored values match.
            sFiltro =  BaseDadosUtil.SetFiltroInteger("cc.status", sFiltro, getStatus().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }
        if (getTipo() != null) {
            sFiltro =  BaseDadosUtil.SetFiltroInteger("cc.tipo_conta", sFiltro, getTipo().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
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
		return "CC.DESCRICAO";
	}

    // Empresa
    public Integer getEmpresaInteger() {
        // A missing lookup and an id of 0 both return null, so 0 is never passed on as a company.
        if (mEmpresa.get() == null || mEmpresa.get().getId() == 0)
            return null;

        return mEmpresa.get().getId();
    }

    /**
     * A null or 0 id clears the lookup with LoadDB(0). An unknown company, one not flagged by
     * getChk_empresa, or one that is not ATIVO raises empresa_nao_encontrada. The last two cases
     * reset the lookup to 0 before throwing.
     */
    public void setEmpresaInteger(Integer empresa) throws Exception {
        try {
            if (empresa != null && empresa != 0) {
                if (!mEmpresa.get().LoadDB(empresa))
                    throw new ExceptionRes(R.string.empresa_nao_encontrada);

                if (!mEmpresa.get().getChk_empresa() || mEmpresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) {
                    mEmpresa.get().LoadDB(0);
                    throw new ExceptionRes(R.string.empresa_nao_encontrada);
                }
            }
            else {
                mEmpresa.get().LoadDB(0);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "[LoadEmpresa]", e);
            // Errors are always logged but rethrown only for non-zero ids.
            if (empresa != 0)
                throw e;
        }
    }

    public String getEmpresaFantasia() {
        if (mEmpresa.get() == null || mEmpresa.get().getId() == 0)
            return null;

        return mEmpresa.get().getFantasia();
    }


    /**
     * Tipo da conta
     */
    public TiposComum.ContaCorrenteTipo getTipo() {
        return mTipo.get();
    }

    public void setTipo(TiposComum.ContaCorrenteTipo tipo) {
        mTipo.set(tipo);
    }

    /**
     * Status
     */
    public TiposComum.ContaCorrenteStatus getStatus() {
        return mStatus.get();
    }

    public void setStatus(TiposComum.ContaCorrenteStatus status) {
        mStatus.set(status);
    }

}
