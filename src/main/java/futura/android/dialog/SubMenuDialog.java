package futura.android.dialog;

/**
 * Operations a record screen is opened for; the screen receives the ordinal (extra "operacao").
 */
public class SubMenuDialog
{
  public enum SubMenuTipo { NOVO, ALTERAR }
}
