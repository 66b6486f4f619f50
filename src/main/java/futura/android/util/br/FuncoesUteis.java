/*
 * Static helpers the screens call directly. They fix the orientation and content view, build
 * yes/no dialogs, compare and clean texts, and read the app version and image files. Others copy
 * files and read or write one private SharedPreferences file named by MobileApp. limparDadosApp
 * wipes the database, the preferences and the app's files, then recreates the database.
 * reiniciarApp reopens the main screen as the root of a new task.
 */
package futura.android.util.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.Locale;

import br.com.syrotix.gourmet.R;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

/**
 * Small helpers shared by the screens: screen set-up, confirmations, texts and preferences.
 */
public class FuncoesUteis
{
  /** How the app lays its screens out: landscape on tablets, portrait on phones. */
  public enum DisplayOrientacao { HORIZONTAL, VERTICAL }

  private static final String PREF_VERSAO_DESENVOLVIMENTO = "versao_desenvolvimento";
  private static final Locale LOCALE = new Locale("pt", "BR");

  public static DisplayOrientacao getOrientation(Context context)
  {
    // smallestScreenWidthDp does not change with rotation, so the answer is the same in either
    // position. For example, 600 dp or more gives HORIZONTAL and 411 dp gives VERTICAL.
    return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? DisplayOrientacao.HORIZONTAL : DisplayOrientacao.VERTICAL;
  }

  public static void setDisplayOrientacao(Activity activity, DisplayOrientacao orientacao)
  {
    // SENSOR_LANDSCAPE lets a tablet turn between both landscape sides, while phones stay fixed in
    // portrait.
    activity.setRequestedOrientation(orientacao == DisplayOrientacao.HORIZONTAL ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  public static void setViewScreen(Activity activity, int layoutRes, DisplayOrientacao orientacao)
  {
    setDisplayOrientacao(activity, orientacao);
    activity.setContentView(layoutRes);
  }

  /** Shows the activity's icon in its action bar. */
  public static void setToolbar(Activity activity, int drawableRes)
  {
    // Does nothing, without error, on screens that have no AppCompat action bar.
    if (!(activity instanceof AppCompatActivity))
      return;
    ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
    if (actionBar == null)
      return;
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setLogo(drawableRes);
  }

  /** Shows the overflow (three dots) menu even on devices with a menu key. */
  public static void exibirActionOverflowMenu(Activity activity)
  {
    try
    {
      ViewConfiguration config = ViewConfiguration.get(activity);
      // Sets the private ViewConfiguration field to false by reflection, so the platform believes
      // there is no menu key and draws the overflow button.
      Field menuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      menuKey.setAccessible(true);
      menuKey.setBoolean(config, false);
    }
    catch (Exception ex)
    {
      // Without that field the platform already shows the overflow menu.
    }
  }

  public static void setAnimacaoFecharActivity(Activity activity)
  {
    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  public static void exibirTeclado(Activity activity, EditText campo)
  {
    campo.requestFocus();
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(campo, InputMethodManager.SHOW_IMPLICIT);
  }

  public static String getExceptionMessage(Throwable e)
  {
    if (e == null)
      return "";
    // An empty message counts as missing, so the search moves down the cause chain. It falls back
    // to toString of the first throwable that has no message and no cause.
    if (e.getMessage() != null && !e.getMessage().isEmpty())
      return e.getMessage();
    if (e.getCause() != null)
      return getExceptionMessage(e.getCause());
    return e.toString();
  }

  /** Yes/no question; onNao may be null. */
  public static void Confirmacao(String titulo, String mensagem, Context context, DialogInterface.OnClickListener onSim, DialogInterface.OnClickListener onNao)
  {
    // setCancelable(false) means the back key or an outside tap does not close the dialog; only
    // Sim or Não does. A null onNao just closes it.
    new AlertDialog.Builder(context)
        .setTitle(titulo)
        .setMessage(mensagem)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.confirmacao_sim, onSim)
        .setNegativeButton(R.string.confirmacao_nao, onNao)
        .setCancelable(false)
        .show();
  }

  public static void Confirmacao(int titulo, String mensagem, Context context, DialogInterface.OnClickListener onSim, DialogInterface.OnClickListener onNao)
  {
    Confirmacao(context.getString(titulo), mensagem, context, onSim, onNao);
  }

  public static void Confirmacao(int titulo, int mensagem, Context context, DialogInterface.OnClickListener onSim, DialogInterface.OnClickListener onNao)
  {
    Confirmacao(context.getString(titulo), context.getString(mensagem), context, onSim, onNao);
  }

  public static boolean integerIn(int valor, int... lista)
  {
    for (int item : lista)
      if (item == valor)
        return true;
    return false;
  }

  public static boolean stringIn(String valor, String... lista)
  {
    // valor may be null, since equals then gives false, but the items of lista must not be null.
    for (String item : lista)
      if (item.equals(valor))
        return true;
    return false;
  }

  public static String getString(int resId) { return ApplicationContext.get().getString(resId); }

  public static Locale getLocale() { return LOCALE; }

  /** The text without accents (á → a, ç → c); other characters stay. */
  public static String getStrSemAcento(String texto)
  {
    if (texto == null)
      return null;
    // NFD splits a letter such as á into a plus a combining accent, and \p{M} removes the
    // combining marks. ç becomes c the same way.
    return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
  }

  /** Only the digits of the text. */
  public static String getNumber(String texto) { return texto == null ? "" : texto.replaceAll("[^0-9]", ""); }

  /** "pizza grande" → "Pizza Grande". */
  public static String toTitleCase(String texto)
  {
    StringBuilder sb = new StringBuilder(texto.length());
    boolean inicio = true;
    for (char ch : texto.toCharArray())
    {
      // Only the first letter of each word is raised and the rest keep their case, so "pIZZA"
      // becomes "PIZZA". texto must not be null.
      sb.append(inicio ? Character.toUpperCase(ch) : ch);
      inicio = Character.isWhitespace(ch);
    }
    return sb.toString();
  }

  /** The app's version name, as the update check compares it. */
  public static String getVersion(Context context)
  {
    try
    {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException ex)
    {
      // Returns an empty version name when the package cannot be found.
      return "";
    }
  }

  /** The image file as a round drawable; null when the file cannot be read. */
  public static Drawable getImagemArredondada(String caminho, Resources resources)
  {
    Bitmap bitmap = BitmapFactory.decodeFile(caminho);
    // decodeFile returns null for a missing or unreadable image.
    if (bitmap == null)
      return null;
    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
    drawable.setCircular(true);
    return drawable;
  }

  public static void copiarArquivo(File origem, File destino) throws IOException
  {
    try (InputStream in = new FileInputStream(origem); OutputStream out = new FileOutputStream(destino))
    {
      // Copies in 8 KB blocks; read returns -1 at the end, which stops the loop.
      // try-with-resources closes both files even when a write fails.
      byte[] buffer = new byte[8192];
      int lidos;
      while ((lidos = in.read(buffer)) > 0)
        out.write(buffer, 0, lidos);
    }
  }

  private static SharedPreferences getPreferences()
  {
    // MODE_PRIVATE makes the file readable only by this app.
    return ApplicationContext.get().getSharedPreferences(MobileApp.getInstance().getSharedPreferencesName(), Context.MODE_PRIVATE);
  }

  /** "" when the key was never written. */
  public static String getStringSharedpreferences(String chave) { return getPreferences().getString(chave, ""); }

  /**
   * Returns false for a key that was never written.
   */
  public static boolean getBooleanSharedPreferences(String chave) { return getPreferences().getBoolean(chave, false); }

  public static void setBooleanSharedPreferences(String chave, boolean valor) { getPreferences().edit().putBoolean(chave, valor).apply(); }

  /** Whether this device runs the app as a test (development) build. */
  public static boolean isVersaoDesenvolvimento() { return getBooleanSharedPreferences(PREF_VERSAO_DESENVOLVIMENTO); }

  public static void setVersaoDesenvolvimento(boolean valor) { setBooleanSharedPreferences(PREF_VERSAO_DESENVOLVIMENTO, valor); }

  /** Deletes the local database, the preferences and the app's files, so everything is imported again. */
  public static void limparDadosApp() throws Exception
  {
    Context context = ApplicationContext.get();
    BaseDados.apagar(context);
    // commit, unlike apply, finishes the write before returning, so the cleared preferences are on
    // disk before the files are deleted.
    getPreferences().edit().clear().commit();
    apagar(context.getFilesDir());
    // Runs after the old database was deleted, so the app again has a database to import into.
    MobileApp.getInstance().createDatabase();
  }

  private static void apagar(File arquivo)
  {
    // listFiles returns null for a plain file or an unreadable folder, which ends the recursion
    // there.
    File[] filhos = arquivo.listFiles();
    if (filhos == null)
      return;
    for (File filho : filhos)
    {
      // Each child is emptied first because File.delete cannot remove a folder that still holds
      // entries. The starting folder itself is kept; only its contents go.
      apagar(filho);
      filho.delete();
    }
  }

  /** Closes every screen and opens the app's main screen again. */
  public static void reiniciarApp(Activity activity)
  {
    Intent intent = new Intent(activity, MobileApp.getInstance().getMainActivityClass());
    // NEW_TASK with CLEAR_TASK drops the old task's screens and makes the main screen the root of
    // a new task. finishAffinity then finishes this activity and the ones below it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    activity.finishAffinity();
  }
}
