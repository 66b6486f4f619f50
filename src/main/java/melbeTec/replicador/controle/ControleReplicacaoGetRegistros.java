package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import melbeTec.replicador.core.ReplicadorSincronoRunnable;

/**
 * Runs a SELECT on the server; the rows come back as JSON objects keyed by column name.
 */
public class ControleReplicacaoGetRegistros extends ControleReplicacao {
    private String mSQL;
    private TJSONArray mResult;

    public void setSQL(String sql) {
        mSQL = sql;
    }

    public TJSONArray getResult() {
        return mResult;
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        mResult = replicador.getRegistros(mSQL).pResult;
    }
}
