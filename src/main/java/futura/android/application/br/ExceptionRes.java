package futura.android.application.br;

/**
 * An exception whose message is a string resource of the app.
 */
public class ExceptionRes extends Exception
{
  private final int mResId;

  public ExceptionRes(int resId)
  {
    super(ApplicationContext.get() != null ? ApplicationContext.get().getString(resId) : String.valueOf(resId));
    mResId = resId;
  }

  public int getResId() { return mResId; }
}
