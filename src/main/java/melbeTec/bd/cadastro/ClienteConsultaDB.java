/*
 * Lists clients from CADASTRO with their id, name and four phone columns, ordered by name; the
 * overrides give BaseConsulta the SELECT, the filter and the order. Status, address type and phone
 * are optional filters held by the setters and turned into conditions each time getFiltro runs.
 * limpaFiltro drops all three.
 */
package melbeTec.bd.cadastro;

import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

import melbeTec.model.geral.CadastroEndereco;

/**
 * Clients by phone: _id, razao_social, fone, celular, fone_outro, fax; optionally only those of a
 * status and with an address of a type.
 */
public class ClienteConsultaDB extends BaseConsulta {
    private CadastroEndereco.CadastroEnderecoTipo mEnderecoTipo;
    private TiposCadastro.CadastroStatus mStatus;
    private String mFone;

    @Override
    protected String getSQL() {
        return "SELECT C._ID, C.RAZAO_SOCIAL, C.FONE, C.CELULAR, C.FONE_OUTRO, C.FAX FROM CADASTRO C";
    }

    @Override
    protected String getFiltro() {
        String filtro = "";
        if (mStatus != null)
            filtro = BaseDadosUtil.SetFiltroInteger("C.STATUS", filtro, mStatus.ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);
        if (mEnderecoTipo != null)
            filtro = BaseDadosUtil.SetFiltro("EXISTS (SELECT 1 FROM CADASTRO_ENDERECO CE WHERE CE.FK_CADASTRO = C._ID AND CE.TIPO_ENDERECO = "
                    + mEnderecoTipo.ordinal() + ")", filtro);
        // A null, empty or blank phone adds no condition.
        if (mFone != null && !mFone.trim().isEmpty()) {
            // Only the digits typed are kept, so the phone cannot break the SQL.
            String digitos = mFone.replaceAll("[^0-9]", "");
            filtro = BaseDadosUtil.SetFiltro("(C.FONE LIKE '%" + digitos + "%' OR C.CELULAR LIKE '%" + digitos + "%' OR C.FONE_OUTRO LIKE '%"
                    + digitos + "%' OR C.FAX LIKE '%" + digitos + "%')", filtro);
        }
        return filtro;
    }

    @Override
    protected String getOrdem() { return "C.RAZAO_SOCIAL"; }

    @Override
    protected String getGroupBy() { return null; }

    @Override
    protected String getHaving() { return null; }

    @Override
    public void limpaFiltro() {
        mEnderecoTipo = null;
        mStatus = null;
        mFone = null;
    }

    public void setEnderecoTipo(CadastroEndereco.CadastroEnderecoTipo tipo) { mEnderecoTipo = tipo; }

    public void setStatus(TiposCadastro.CadastroStatus status) { mStatus = status; }

    public void setFone(String fone) { mFone = fone; }
}
