package futura.android.replicador.br.base;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;
import com.embarcadero.javaandroid.TJSONValue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the replication commands: turns the server's rows into text by field type.
 */
public class ReplicadorBaseCmd {
    public enum FormatTipo { INTEGER, STRING, DATE_TIME, FLOAT }

    /**
     * One map per row, keyed by the names in campos (matched to the server's columns ignoring
     * case): INTEGER as a whole number, FLOAT as a plain decimal, DATE_TIME as dd/MM/yyyy HH:mm:ss,
     * a null as "".
     */
    protected ArrayList<HashMap<String, String>> FormataValoresEq(TJSONArray rows, ArrayList<String> campos,
            ArrayList<FormatTipo> tipos) throws Exception {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        for (int r = 0; r < rows.size(); r++) {
            TJSONObject row = (TJSONObject) rows.get(r);
            HashMap<String, String> valores = new HashMap<String, String>();
            for (int i = 0; i < campos.size(); i++)
                valores.put(campos.get(i), formatar(valor(row, campos.get(i)), tipos.get(i)));
            result.add(valores);
        }
        return result;
    }

    private static TJSONValue valor(TJSONObject row, String campo) {
        for (TJSONPair p : row.getPairs())
            if (p.name.equalsIgnoreCase(campo)) return p.value;
        return null;
    }

    private static String formatar(TJSONValue v, FormatTipo tipo) throws Exception {
        if (v == null || v instanceof TJSONValue.TJSONNull) return "";
        switch (tipo) {
            case INTEGER:
                return v instanceof TJSONNumber ? String.valueOf(((TJSONNumber) v).getValue().longValue()) : v.toString();
            case FLOAT:
                return v instanceof TJSONNumber ? BigDecimal.valueOf(((TJSONNumber) v).getValue()).stripTrailingZeros().toPlainString() : v.toString();
            case DATE_TIME:
                return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(
                        new SimpleDateFormat(v.toString().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).parse(v.toString()));
            default:
                return v.toString();
        }
    }
}
