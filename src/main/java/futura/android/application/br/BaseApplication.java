package futura.android.application.br;

import android.content.Context;

/**
 * Base of the app's Application: keeps the application context and hands itself out as
 * {@link MobileApp}. The subclass creates its database in its own onCreate.
 */
public abstract class BaseApplication extends MobileApp
{
  @Override public void onCreate()
  {
    super.onCreate();
    setInstance(this);
    ApplicationContext.set(this);
    onSetCrashlytics(this);
  }

  public Context getAppContext() { return getApplicationContext(); }
}
