package melbeTec.importardados;

import android.content.Context;
import android.content.SharedPreferences;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

/**
 * State of the first data import (ImportDataInteractor.getDataByToken) across app starts.
 */
public class ImportarDados
{
  /** Cleared by ImportDataInteractor when an import starts, set when it ends (CONCLUIDO). */
  private static final String IMPORTACAO_CONCLUIDA = "importdata_sharedpref_done";

  /**
   * Run at app start. An import that started (the flag is there) and never ended (it is false) was
   * interrupted: its partly written tables go with the database, which the next
   * BaseDados.getInstance() creates empty, and the flag is dropped, so the device is back to
   * "never imported" and the import runs again from the start.
   */
  public static void verificarEstadoImportacao(Context context)
  {
    SharedPreferences preferencias = context.getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
    if (!preferencias.contains(IMPORTACAO_CONCLUIDA) || preferencias.getBoolean(IMPORTACAO_CONCLUIDA, false))
      return;
    BaseDados.apagar(context);
    preferencias.edit().remove(IMPORTACAO_CONCLUIDA).commit();
  }
}
