package futura.android.util.br;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of dates and money as the app shows and stores them.
 */
public class Formatadores
{
  private static final Locale BRASIL = new Locale("pt", "BR");
  private static Formatadores sInstance;

  public static Formatadores getInstance()
  {
    if (sInstance == null)
      sInstance = new Formatadores();
    return sInstance;
  }

  /** dd/MM/yyyy; "" for null. */
  public String formataData(Date data) { return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy", BRASIL).format(data); }

  /** 1.234,56; "" for null. */
  public String formataMoeda(Number valor) { return valor == null ? "" : new DecimalFormat("#,##0.00", new DecimalFormatSymbols(BRASIL)).format(valor.doubleValue()); }

  /** yyyy-MM-dd HH:mm:ss, as SQLite keeps date-times; "" for null. */
  public String formataDataHoraSqlite(Date data) { return data == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(data); }

  /** A SQLite date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") as dd/MM/yyyy; "" when the text is no such date. */
  public String formataDataSqliteStringToDate(String texto)
  {
    if (texto == null)
      return "";
    for (String formato : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
    {
      SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
      sdf.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date data = sdf.parse(texto.trim(), pos);
      if (data != null && pos.getIndex() == texto.trim().length())
        return formataData(data);
    }
    return "";
  }
}
