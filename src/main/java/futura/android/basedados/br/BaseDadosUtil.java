package futura.android.basedados.br;

/**
 * Builders of WHERE text: each adds one condition, in parentheses, to the filter built so far,
 * joined by AND (or OR when asked).
 */
public class BaseDadosUtil
{
  public enum FiltroIntegerTipo { IGUAL }

  public enum FiltroStringTipo { IGUAL }

  public static String SetFiltro(String condicao, String filtroAtual) { return SetFiltro(condicao, filtroAtual, false); }

  public static String SetFiltro(String condicao, String filtroAtual, boolean ou)
  {
    String parte = "(" + condicao + ")";
    if (filtroAtual == null || filtroAtual.trim().isEmpty())
      return parte;
    return filtroAtual + (ou ? " OR " : " AND ") + parte;
  }

  public static String SetFiltroInteger(String campo, String filtroAtual, Integer valor, FiltroIntegerTipo tipo) { return SetFiltroInteger(campo, filtroAtual, valor, tipo, false); }

  /** A null value adds no condition. */
  public static String SetFiltroInteger(String campo, String filtroAtual, Integer valor, FiltroIntegerTipo tipo, boolean ou)
  {
    if (valor == null)
      return filtroAtual;
    return SetFiltro(campo + " = " + valor, filtroAtual, ou);
  }

  public static String SetFiltroString(String campo, String filtroAtual, String valor, FiltroStringTipo tipo) { return SetFiltroString(campo, filtroAtual, valor, tipo, false); }

  /** A null value adds no condition; quotes in the value are doubled. */
  public static String SetFiltroString(String campo, String filtroAtual, String valor, FiltroStringTipo tipo, boolean ou)
  {
    if (valor == null)
      return filtroAtual;
    return SetFiltro(campo + " = '" + valor.replace("'", "''") + "'", filtroAtual, ou);
  }

  public static String SetFiltroIntegerIn(String campo, String filtroAtual, Integer[] valores) { return SetFiltro(campo + " IN (" + lista(valores) + ")", filtroAtual); }

  public static String SetFiltroIntegerNotIn(String campo, String filtroAtual, Integer[] valores) { return SetFiltro(campo + " NOT IN (" + lista(valores) + ")", filtroAtual); }

  private static String lista(Integer[] valores)
  {
    StringBuilder sb = new StringBuilder();
    for (Integer valor : valores)
    {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(valor);
    }
    return sb.toString();
  }
}
