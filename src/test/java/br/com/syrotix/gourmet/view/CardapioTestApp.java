package br.com.syrotix.gourmet.view;

import android.app.Activity;
import android.content.Context;

import br.com.syrotix.gourmet.bd.creator.DataBaseGourmetMobile;

import futura.android.application.br.BaseApplication;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.controle.ControleActivity;
import futura.android.interfaces.br.InterfacesGerais;

/** Test application for the menu tests: the framework settings the menu reads, and the schema. */
public class CardapioTestApp extends BaseApplication {
    @Override public void onCreate() { super.onCreate(); createDatabase(); }
    @Override public BaseDadosConstantes getBaseDadosConstante() { return new DataBaseGourmetMobile(); }
    @Override public Class<? extends BaseDadosConstantes> getBaseDadosConstanteClass() { return DataBaseGourmetMobile.class; }
    @Override public void createDatabase() { BaseDados.getInstance(this, getBaseDadosConstante()); }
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
}
