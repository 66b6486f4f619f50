package melbeTec.bd.cadastro;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.syrotix.gourmet.model.geral.ParametrosGourmet;

import com.google.gson.Gson;

import futura.android.basedados.br.exception.FuturaException;

import melbeTec.model.geral.Parametros;

/**
 * Keeps the settings (Parametros and the gourmet ParametrosGourmet) as JSON in the app's
 * preferences; the device record itself lives in the database (Dispositivo).
 */
public class ParametrosDB {
    public static final String PREFERENCIAS = "parametros";
    private static final String CHAVE = "parametros";
    public static final String CHAVE_GOURMET = "parametros_gourmet";

    private static ParametrosDB sInstance;

    public static synchronized ParametrosDB getInstance() {
        if (sInstance == null) {
            sInstance = new ParametrosDB();
        }
        return sInstance;
    }

    /**
     * Loads the stored settings and makes them current; null (current ones untouched) when none
     * were ever saved.
     */
    public Parametros LoadParametros(Context context) {
        SharedPreferences preferencias = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
        String json = preferencias.getString(CHAVE, null);
        if (json == null) return null;
        Gson gson = new Gson();
        Parametros parametros = gson.fromJson(json, Parametros.class);
        Parametros.setInstace(parametros);
        String jsonGourmet = preferencias.getString(CHAVE_GOURMET, null);
        if (jsonGourmet != null) {
            ParametrosGourmet.setInstance(gson.fromJson(jsonGourmet, ParametrosGourmet.class));
        }
        return parametros;
    }

    /** Stores the settings with the current gourmet settings and the device record. */
    public void save(Context context, Parametros parametros) throws FuturaException {
        try {
            Gson gson = new Gson();
            boolean gravou = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit()
                    .putString(CHAVE, gson.toJson(parametros))
                    .putString(CHAVE_GOURMET, gson.toJson(ParametrosGourmet.getInstance()))
                    .commit();
            if (!gravou) throw new FuturaException("Não foi possível gravar os parâmetros!");
            parametros.getInstanceDispositivo().Save(false);
        } catch (FuturaException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FuturaException("Não foi possível gravar os parâmetros!", ex);
        }
    }
}
