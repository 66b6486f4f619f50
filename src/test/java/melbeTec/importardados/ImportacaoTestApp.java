package melbeTec.importardados;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;

/** Test application: starts as the app does (schema, then the import state check), id 2901. */
public class ImportacaoTestApp extends BaseApplication {
    private final DataBaseGourmetMobile mobileDB = new DataBaseGourmetMobile();

    @Override public void onCreate() {
        super.onCreate();
        createDatabase();
        ImportarDados.verificarEstadoImportacao(this);
    }
    @Override public BaseDadosConstantes getBaseDadosConstante() { return mobileDB; }
    @Override public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() { return DataBaseGourmetMobile.class; }
    @Override public void createDatabase() { BaseDados.getInstance(this, mobileDB); }
    @Override public int getThemes() { return androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar; }
    @Override public ControleActivity getControleActivity() { return null; }
    @Override public String getLastDB() { return null; }
    @Override public void onSetCrashlytics(Context context) { }
    @Override public Class<? extends Activity> getMainActivityClass() { return null; }
    @Override public boolean isDevBuild() { return false; }
    @Override public void changeDB(String newDB) { }
    @Override public void setLastDB(String newDB) { }
    @Override public String getServidorIP() { return "127.0.0.1"; }
    @Override public Integer getServidorPort() { return 0; }
    @Override public InterfacesGerais.ReplicadorClasseTipo getReplicadorClasseTipo() { return null; }
    @Override public boolean getUtilizaDataBase() { return true; }
    @Override public String getSharedPreferencesName() { return "gourmet_mobile"; }
    @Override public int getSistemaID() { return 2901; }

    public static int linhas(String tabela) {
        try (Cursor c = BaseDados.getInstance().select("select count(*) from " + tabela, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
