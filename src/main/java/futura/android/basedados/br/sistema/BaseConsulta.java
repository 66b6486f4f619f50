package futura.android.basedados.br.sistema;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/**
 * A query over the local database: the subclass gives the SELECT and its filter, grouping, having
 * and order parts (null or "" for none); Consulta runs it.
 */
public abstract class BaseConsulta
{
  private Cursor mCnsCursor;

  protected abstract String getSQL();

  protected abstract String getFiltro();

  protected abstract String getOrdem();

  protected abstract String getGroupBy();

  protected abstract String getHaving();

  public abstract void limpaFiltro();

  /** The SELECT with its WHERE, GROUP BY, HAVING and ORDER BY parts. */
  public String getSQLConsulta()
  {
    StringBuilder sql = new StringBuilder(getSQL());
    append(sql, " WHERE ", getFiltro());
    append(sql, " GROUP BY ", getGroupBy());
    append(sql, " HAVING ", getHaving());
    append(sql, " ORDER BY ", getOrdem());
    return sql.toString();
  }

  private static void append(StringBuilder sql, String clausula, String parte)
  {
    if (parte != null && !parte.trim().isEmpty())
      sql.append(clausula).append(parte);
  }

  /** Runs the query: the cursor is on its first row, or null when there is no row. */
  public Cursor Consulta()
  {
    if (mCnsCursor != null && !mCnsCursor.isClosed())
      mCnsCursor.close();
    mCnsCursor = BaseDados.getInstance().select(getSQLConsulta(), new String[0]);
    return mCnsCursor;
  }

  /** The cursor of the last Consulta. */
  public Cursor getCnsCursor() { return mCnsCursor; }
}
