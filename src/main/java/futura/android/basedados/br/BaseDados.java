package futura.android.basedados.br;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * The app's local SQLite database, created from the app's {@link BaseDadosConstantes}.
 */
public class BaseDados extends SQLiteOpenHelper
{
  private static BaseDados sInstance;

  private final BaseDadosConstantes mDbConstante;

  private BaseDados(Context context, BaseDadosConstantes constantes)
  {
    super(context, constantes.getNomeBaseDados(), null, constantes.getVersao());
    mDbConstante = constantes;
  }

  /** Opens (creating it when new) the database of the given schema; later calls of getInstance() return it. */
  public static synchronized BaseDados getInstance(Context context, BaseDadosConstantes constantes)
  {
    if (sInstance != null)
      sInstance.close();
    sInstance = new BaseDados(context.getApplicationContext() != null ? context.getApplicationContext() : context, constantes);
    sInstance.getWritableDatabase();
    return sInstance;
  }

  /** The open database; opened from the running app's schema when nothing opened it yet. */
  public static synchronized BaseDados getInstance()
  {
    if (sInstance == null)
    {
      MobileApp app = MobileApp.getInstance();
      if (app == null || app.getBaseDadosConstante() == null)
        throw new IllegalStateException("Base de dados não inicializada");
      getInstance(app, app.getBaseDadosConstante());
    }
    return sInstance;
  }

  public BaseDadosConstantes getDbConstante() { return mDbConstante; }

  @Override public void onCreate(SQLiteDatabase db)
  {
    for (String create : mDbConstante.getCreates())
      db.execSQL(create);
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    ArrayList<String> tabelas = new ArrayList<>();
    Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite_%' and name <> 'android_metadata'", null);
    while (c.moveToNext())
      tabelas.add(c.getString(0));
    c.close();
    for (String tabela : tabelas)
      db.execSQL("DROP TABLE IF EXISTS " + tabela);
    onCreate(db);
  }

  private SQLiteDatabase db() { return getWritableDatabase(); }

  /** Runs the query; the cursor comes back on its first row, or null when there is no row. */
  public Cursor select(String sql, String[] args)
  {
    Cursor c = db().rawQuery(sql, args);
    if (!c.moveToFirst())
    {
      c.close();
      return null;
    }
    return c;
  }

  /**
   * The value of campoRetorno in the first row of tabela whose campoChave equals valor (and that
   * meets filtroExtra when given), or null when there is none.
   */
  public String getLoockup(String valor, String tabela, String campoChave, String campoRetorno, String filtroExtra)
  {
    if (valor == null)
      return null;
    String sql = "select " + campoRetorno + " from " + tabela + " where (" + campoChave + " = ?)";
    if (filtroExtra != null && !filtroExtra.trim().isEmpty())
      sql += " and (" + filtroExtra + ")";
    Cursor c = select(sql + " limit 1", new String[] { valor });
    if (c == null)
      return null;
    String retorno = c.getString(0);
    c.close();
    return retorno;
  }

  public boolean isExists(String tabela, Integer id)
  {
    if (id == null)
      return false;
    Cursor c = select("select _id from " + tabela + " where _id = ?", new String[] { id.toString() });
    if (c == null)
      return false;
    c.close();
    return true;
  }

  /** The row id of the new row, or the schema's erroComando when it could not be written. */
  public long insert(String tabela, ContentValues valores) { return db().insert(tabela, null, valores); }

  /** Inserts the row or throws SQLException; for rows whose id may itself be negative. */
  public void insertOrThrow(String tabela, ContentValues valores) { db().insertOrThrow(tabela, null, valores); }

  public int update(String tabela, ContentValues valores, String where, String[] args) { return db().update(tabela, valores, where, args); }

  public int delete(String tabela, String where, String[] args) { return db().delete(tabela, where, args); }

  public void execSQL(String sql, Object[] args) { db().execSQL(sql, args); }

  /** Column names of the table as the schema has them. */
  public ArrayList<String> fieldNames(String tabela)
  {
    ArrayList<String> campos = new ArrayList<>();
    Cursor c = db().rawQuery("PRAGMA table_info(" + tabela + ")", null);
    while (c.moveToNext())
      campos.add(c.getString(c.getColumnIndexOrThrow("name")));
    c.close();
    return campos;
  }

  /**
   * Id for a row created on this device: below every id the table holds and below zero, so it
   * never meets an id that came from the server.
   */
  public int novoIdLocal(String tabela)
  {
    Cursor c = select("select min(_id) from " + tabela, new String[0]);
    int menor = (c == null || c.isNull(0)) ? 0 : c.getInt(0);
    if (c != null)
      c.close();
    return Math.min(menor, 0) - 1;
  }

  /** Queues a local change of one row for sending to the server (table change). */
  public void registrarAlteracao(String tabela, String pkValue, String pkMasterValue, String operacao)
  {
    ContentValues valores = new ContentValues();
    valores.put("table_name", tabela);
    valores.put("cp_key", "_id");
    valores.put("pk_value", pkValue);
    valores.put("pk_master_value", pkMasterValue);
    valores.put("operacao", operacao);
    valores.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    db().insertOrThrow("change", null, valores);
  }

  public void StartTransaction() { db().beginTransaction(); }

  public void CommitTransaction()
  {
    if (!db().inTransaction())
      return;
    db().setTransactionSuccessful();
    db().endTransaction();
  }

  public void RollbackTransaction()
  {
    if (db().inTransaction())
      db().endTransaction();
  }

  /** Start of the first data import: writes go unsynced until fimCargaInicial. */
  public void inicioCargaInicial() { db().execSQL("PRAGMA synchronous = OFF"); }

  public void fimCargaInicial() { db().execSQL("PRAGMA synchronous = NORMAL"); }

  public long insertCargaInicial(String tabela, ContentValues valores) { return db().insert(tabela, null, valores); }

  public long insertReplaceCargaInicial(String tabela, ContentValues valores) { return db().insertWithOnConflict(tabela, null, valores, SQLiteDatabase.CONFLICT_REPLACE); }

  public void deleteCargaInicial(String tabela) { db().delete(tabela, null, null); }

  /** Closes and deletes the database file; the next getInstance() creates it anew. */
  public static synchronized void apagar(Context context)
  {
    if (sInstance == null)
      return;
    String nome = sInstance.mDbConstante.getNomeBaseDados();
    sInstance.close();
    sInstance = null;
    context.deleteDatabase(nome);
  }
}
