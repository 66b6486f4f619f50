package futura.android.basedados.br.createdb;

/**
 * What an app's local database is: its file name and version, the CREATE of each table and the
 * tables that the first data import fills.
 */
public abstract class BaseDadosConstantes
{
  /** Value returned by the insert calls of BaseDados when the row could not be written. */
  public static final int ERRO_COMANDO = -1;

  public abstract String getNomeBaseDados();

  public abstract int getVersao();

  /** The statements that create the schema, run in order on a new database. */
  public abstract String[] getCreates();

  /** Upper-case names of the tables that the first data import fills. */
  public abstract String[] TabelasAImportar();

  public int getErroComando() { return ERRO_COMANDO; }
}
