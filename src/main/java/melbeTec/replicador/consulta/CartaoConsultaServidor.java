/*
 * Builds a server query over CARTAO that returns ID and DESCRICAO ordered by description. Its
 * filter is rebuilt on each getFiltro call from three pieces of state: the selected company, the
 * card type and the card status. The setters change that state and limparFiltro resets all three
 * to empty. The company is kept as a loaded CadastroLoockup rather than a bare id, so setting it
 * checks the record before it can join the filter.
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

public class CartaoConsultaServidor extends BaseConsultaServidor {

    /**
     * Created once in the constructor and then reloaded in place; an id of 0 inside it means no
     * company is selected.
     */
    private TrackableField<CadastroLoockup> mEmpresa;
    private TrackableField<TiposComum.CartaoTipo> mTipo;
    private TrackableField<TiposComum.CartaoStatus> mStatus;

    public CartaoConsultaServidor(){
        mEmpresa = new TrackableField<>(new CadastroLoockup());
        mTipo    = new TrackableField<>(null);
        mStatus    = new TrackableField<>(null);

        addCampo("ID"         , ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DESCRICAO"    , ReplicadorBaseCmd.FormatTipo.STRING);
    }

    @Override
    public void limparFiltro() {
        try {
            setEmpresaInteger(null);
            setTipo(null);
            setStatus(null);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "limparFiltro", e);
        }
    }

    @Override
    protected String getSQL() {
        return "SELECT ID,"    +
                "     DESCRICAO"    +
                " FROM CARTAO";
    }

    @Override
    protected String getFiltro() {
        String sFiltro = "";
        // The company condition is built first from an empty string, so it starts the filter. The
        // null test on fk_empresa and the equality test are combined in one call, and that result
        // seeds the status and type conditions.
        if (getEmpresaInteger() != null) {
            sFiltro = BaseDadosUtil.SetFiltro(BaseDadosUtil.SetFiltro("fk_empresa is null",
                                          BaseDadosUtil.SetFiltroInteger("fk_empresa", "", getEmpresaInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL, true), true), "");
        }
        if (getStatus() != null) {
            // Status and type are compared by enum ordinal, so reordering the constants of those
            // enums changes which stored values match.
            sFiltro =  BaseDadosUtil.SetFiltroInteger("status", sFiltro, getStatus().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        }
        if (getTipo() != null) {
            sFiltro =  BaseDadosUtil.SetFiltroInteger("tipo_cartao", sFiltro, getTipo().ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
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
		return "DESCRICAO";
	}

    // Empresa
    public Integer getEmpresaInteger() {
        // A missing lookup and an id of 0 both count as no company, so callers get null instead of
        // 0.
        if (mEmpresa.get() == null || mEmpresa.get().getId() == 0)
            return null;

        return mEmpresa.get().getId();
    }

    /**
     * A null or 0 id clears the lookup through LoadDB(0). A company that is not found, not flagged
     * by getChk_empresa, or not ATIVO raises empresa_nao_encontrada. In the last two cases the
     * lookup is reset to 0 first, so a rejected company never stays selected.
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
            // Errors are logged in every case but rethrown only for non-zero ids.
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
     * Tipo do cartão
     */
    public TiposComum.CartaoTipo getTipo() {
        return mTipo.get();
    }

    public void setTipo(TiposComum.CartaoTipo tipo) {
        mTipo.set(tipo);
    }

    /**
     * Status
     */
    public TiposComum.CartaoStatus getStatus() {
        return mStatus.get();
    }

    public void setStatus(TiposComum.CartaoStatus status) {
        mStatus.set(status);
    }

}
