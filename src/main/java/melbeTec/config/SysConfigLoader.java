package melbeTec.config;

import android.database.Cursor;
import android.util.Log;

import futura.android.basedados.br.BaseDados;

/**
 * Loads SysConfig from the local empresa table (column validar_comanda, 'S' = on).
 */
public class SysConfigLoader {
    private static SysConfigLoader sInstance;

    public static synchronized SysConfigLoader getInstance() {
        if (sInstance == null) {
            sInstance = new SysConfigLoader();
        }
        return sInstance;
    }

    public void load(SysConfig config) {
        config.clear();
        try {
            Cursor cursor = BaseDados.getInstance().select("select _id, validar_comanda from empresa", null);
            if (cursor == null) return;
            try {
                do {
                    config.setEmpresa(cursor.getInt(0), new SysConfig.EmpresaConfig("S".equals(cursor.getString(1))));
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            // Before the first import there is no empresa: every empresa keeps the defaults.
            Log.e("SysConfigLoader", "load", ex);
        }
    }
}
