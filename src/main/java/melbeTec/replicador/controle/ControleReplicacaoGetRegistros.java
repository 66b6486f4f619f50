package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;
import com.embarcadero.javaandroid.TJSONValue;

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

    /** The column's value in one of the rows, as text; null when the row lacks it or holds null. */
    public static String texto(TJSONObject linha, String coluna) {
        TJSONPair par = linha.get(coluna);
        if (par == null || par.value == null || par.value instanceof TJSONValue.TJSONNull)
            return null;
        return par.value.toString();
    }

    @Override
    public void executar(ReplicadorSincronoRunnable.Sincrono replicador) throws Exception {
        mResult = replicador.getRegistros(mSQL).pResult;
    }
}
