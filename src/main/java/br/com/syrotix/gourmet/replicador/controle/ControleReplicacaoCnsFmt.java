/*
 * Query control: the caller sets the SQL, the field names and their formats and runs it;
 * ReplicadorSincronoRunnable stores the server's formatted rows in Resultado, one map per row.
 */
package br.com.syrotix.gourmet.replicador.controle;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import futura.android.replicador.br.base.ReplicadorBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A query run on the server, its rows formatted by field: Campos[i] is formatted as Tipos[i].
 */
public class ControleReplicacaoCnsFmt extends ControleReplicacao {
    private String SQL = "";
    private ArrayList<String> Campos = new ArrayList<String>();
    private ArrayList<ReplicadorBaseCmd.FormatTipo> Tipos = new ArrayList<ReplicadorBaseCmd.FormatTipo>();
    /**
     * Null until a run stores rows.
     */
    private ArrayList<HashMap<String, String>> Resultado;

    public ControleReplicacaoCnsFmt() {
        setMensagem("Consultando");
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.CONSULTA_FORMATADA);
    }

    public String getSQL() {
        return SQL;
    }

    public void setSQL(String aSQL) {
        SQL = aSQL;
    }

    public ArrayList<String> getCampos() {
        return Campos;
    }

    public void setCampos(ArrayList<String> aCampos) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here;
        // setTipos does the same.
        Campos = aCampos;
    }

    public ArrayList<ReplicadorBaseCmd.FormatTipo> getTipos() {
        return Tipos;
    }

    public void setTipos(ArrayList<ReplicadorBaseCmd.FormatTipo> aTipos) {
        Tipos = aTipos;
    }

    public ArrayList<HashMap<String, String>> getResultado() {
        return Resultado;
    }

    public void setResultado(ArrayList<HashMap<String, String>> aResultado) {
        Resultado = aResultado;
    }
}
