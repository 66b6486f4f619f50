package melbeTec.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import futura.android.basedados.br.BaseDados;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Display formatting (Brazilian money and quantities) and screen-orientation locking.
 */
public class GenericUtils {
    private static final DecimalFormatSymbols SIMBOLOS = new DecimalFormatSymbols(new Locale("pt", "BR"));

    /** Money text with two decimals, e.g. 1234.5 gives "1.234,50"; null counts as 0. */
    public static String formatarValor(Float valor) {
        return new DecimalFormat("#,##0.00", SIMBOLOS).format(valor == null ? 0f : valor);
    }

    /** Quantity text without trailing zeros, e.g. 2.5 gives "2,5" and 3 gives "3"; null counts as 0. */
    public static String formatarQuantidade(Float quantidade) {
        return new DecimalFormat("#,##0.###", SIMBOLOS).format(quantidade == null ? 0f : quantidade);
    }

    /** Keeps the activity in its current orientation while a long task runs. */
    public static void lockOrientationChange(Activity activity) {
        int orientacao = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(orientacao == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void unlockOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Text column of the row with the id, or "" (no id, no row, no database). */
    public static String getDescricao(Integer id, String tabela, String campo) {
        if (id == null) return "";
        try {
            String valor = BaseDados.getInstance().getLoockup(id.toString(), tabela, "_id", campo, null);
            return valor == null ? "" : valor;
        } catch (Exception ex) {
            return "";
        }
    }
}
