package futura.android.application.br;

import android.content.Context;

/**
 * The application context, kept by {@link BaseApplication} when the process starts, for code that
 * has no Activity at hand.
 */
public class ApplicationContext
{
  private static Context sContext;

  public static Context get() { return sContext; }

  public static void set(Context context) { sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context; }
}
