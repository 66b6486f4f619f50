/*
 * Application object that prepares the app at startup: the local database, the import state, the
 * activity controller, system configuration and push messaging. It also answers the base
 * application's queries about the database, theme, replication server, shared preferences and
 * messaging topics. createDatabase runs first in onCreate because getBaseDadosConstante returns
 * the static MobileDB that it fills.
 */
package br.com.syrotix.gourmet.view;

import android.app.Activity;
import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.firebase.FirebaseCloudMessagingController;
import futura.android.interfaces.br.InterfacesGerais;

import melbeTec.config.SysConfig;
import melbeTec.config.SysConfigLoader;
import melbeTec.importardados.ImportarDados;
import melbeTec.model.geral.Parametros;

public class gourmetMobile extends BaseApplication implements FirebaseCloudMessagingController.FirebaseCloudMessagingApp
{
  /**
   * Static so the overrides below can return it; null until createDatabase runs.
   */
  private static DataBaseGourmetMobile MobileDB;

  private static ControleActivity ControleActivity;
  private static final String NOME_SHARED_PREFERENCES = "gourmet_mobile";
  private static final int ID_SISTEMA = 2901;

  // Firebase
  private static final String FCM_TOPIC_GOURMET_MOBILE = "app-android-gourmet";
  private static final boolean FCM_TOPIC_SUBSCRIBE_GLOBAL = true;

  @Override public void onCreate()
  {
    super.onCreate();
    // Runs before the later steps so MobileDB and BaseDados are set up before anything else at
    // startup can ask for them.
    createDatabase();
    ImportarDados.verificarEstadoImportacao(getAppContext());
    ControleActivity = new ControleActivity();

    // Loads stored settings into the SysConfig singleton.
    SysConfigLoader.getInstance().load(SysConfig.getInstance());
    // Firebase
    FirebaseCloudMessagingController.init(this);
  }

  @Override public BaseDadosConstantes getBaseDadosConstante() { return MobileDB; }
  @Override public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() { return DataBaseGourmetMobile.class; }
  /**
   * Each call replaces MobileDB with a new instance and registers it through
   * BaseDados.getInstance.
   */
  @Override public void createDatabase() { MobileDB = new DataBaseGourmetMobile(); BaseDados.getInstance(getAppContext(), MobileDB); }

  /**
   * The theme resource is read from the current Parametros on every call, so a changed theme
   * applies the next time it is asked for.
   */
  @Override public int getThemes() { return Parametros.getInstace().getTema().getResId(); }
  @Override public ControleActivity getControleActivity() {  return ControleActivity; }
  @Override public String getLastDB() { return null; }
  @Override public void onSetCrashlytics(Context context) { }
  @Override public Class<? extends Activity> getMainActivityClass() { return Main.class; }

  @Override public void onSetConfigManual()
  {
    super.onSetConfigManual();
    // Runs after the base defaults, then sets the gourmet default location on the device
    // parameters.
    Parametros.getInstace().getInstanceDispositivo().SetDefaultLocalGourmet();
  }

  @Override public boolean isDevBuild() { return false; }
  @Override public void changeDB(String newDB) { }
  @Override public void setLastDB(String newDB) { }
  /**
   * isDevBuild returns false, so the first host and port 8080 are used; the second values apply
   * only when it returns true.
   */
  @Override public String getServidorIP() { return !isDevBuild() ? "replicacao.example" : "10.200.0.9"; }
  @Override public Integer getServidorPort() { return !isDevBuild() ? 8080 : 8181; }
  @Override public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() { return InterfacesGerais.ReplicadorClasseTipo.PADRAO; }

  // SharedPreferences
  @Override public boolean getUtilizaDataBase() { return true; }
  @Override public String getSharedPreferencesName() { return NOME_SHARED_PREFERENCES; }
  @Override public int getSistemaID() { return ID_SISTEMA; }

  // Firebase
  @Override public String onGetAppTopic() { return FCM_TOPIC_GOURMET_MOBILE; }
  @Override public boolean shouldSubscribeToGlobalTopic() { return FCM_TOPIC_SUBSCRIBE_GLOBAL; }
  /**
   * No token and client 0 are reported to the messaging controller.
   */
  @Override public String onGetToken() { return null; }
  @Override public int onGetClienteId() { return 0; }
}
