package futura.android.basedados.br.exception;

/**
 * A failure of the framework's database work (a record that cannot be written or read).
 */
public class FuturaException extends Exception
{
  public FuturaException(String message) { super(message); }

  public FuturaException(String message, Throwable cause) { super(message, cause); }
}
