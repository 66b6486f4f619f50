package futura.android.application.br;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;

/**
 * The running app as the framework sees it: the settings each app supplies (database schema,
 * theme, preferences name, system id, server address).
 */
public abstract class MobileApp extends Application
{
  /**
   * System id of the external-sales app; this app knows none, so the checks against it never
   * match.
   */
  public static final Integer FUTURA_VENDAS_EXTERNAS_ID = null;

  private static MobileApp sInstance;

  public static MobileApp getInstance() { return sInstance; }

  protected static void setInstance(MobileApp app) { sInstance = app; }

  public abstract BaseDadosConstantes getBaseDadosConstante();
  public abstract Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass();
  public abstract void createDatabase();
  public abstract int getThemes();
  public abstract ControleActivity getControleActivity();
  public abstract String getLastDB();
  public abstract void onSetCrashlytics(Context context);
  public abstract Class<? extends Activity> getMainActivityClass();
  public abstract boolean isDevBuild();
  public abstract void changeDB(String newDB);
  public abstract void setLastDB(String newDB);
  public abstract String getServidorIP();
  public abstract Integer getServidorPort();
  public abstract InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo();
  public abstract boolean getUtilizaDataBase();
  public abstract String getSharedPreferencesName();
  public abstract int getSistemaID();

  /**
   * Called when the user chooses to configure the app by hand; apps add their own defaults.
   */
  public void onSetConfigManual() { }
}
