/*
 * Subclasses supply the query pieces and declare the output columns with addCampo before running.
 * executar runs the composed text through the replicator's getRegistros and replaces the result
 * with the rows formatted by those columns.
 */
package melbeTec.replicador.consulta;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.replicador.controle.ControleReplicacao;
import melbeTec.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A lookup run on the server: getSQL, then WHERE getFiltro, GROUP BY, HAVING and ORDER BY when
 * given; the rows come back formatted by the fields declared with addCampo.
 */
public abstract class BaseConsultaServidor extends ControleReplicacao {
    /**
     * Parallel to mTipos: entry i of each list describes the same output column, and addCampo
     * keeps them aligned.
     */
    private final ArrayList<String> mCampos = new ArrayList<String>();
    private final ArrayList<ReplicadorBaseCmd.FormatTipo> mTipos = new ArrayList<ReplicadorBaseCmd.FormatTipo>();
    /**
     * Empty until the first run; each executar replaces the list rather than adding to it.
     */
    private ArrayList<HashMap<String, String>> mResultado = new ArrayList<HashMap<String, String>>();

    protected abstract String getSQL();

    protected abstract String getFiltro();

    protected abstract String getGroupBy();

    protected abstract String getHaving();

    protected abstract String getOrdem();

    public abstract void limparFiltro();

    protected void addCampo(String nome, ReplicadorBaseCmd.FormatTipo tipo) {
        mCampos.add(nome);
        mTipos.add(tipo);
    }

    public String getConsultaSQL() {
        // Example: SQL "select a from t", filter "x=1", GROUP BY null, HAVING "  " and order "a"
        // give "select a from t WHERE x=1 ORDER BY a".
        return getSQL() + parte(" WHERE ", getFiltro()) + parte(" GROUP BY ", getGroupBy())
                + parte(" HAVING ", getHaving()) + parte(" ORDER BY ", getOrdem());
    }

    private static String parte(String clausula, String texto) {
        // Null or whitespace-only text drops the clause; any other text is appended untrimmed.
        return texto == null || texto.trim().isEmpty() ? "" : clausula + texto;
    }

    public ArrayList<HashMap<String, String>> getResultado() {
        return mResultado;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        mResultado = replicador.formatar(replicador.getRegistros(getConsultaSQL()).pResult, mCampos, mTipos);
    }
}
