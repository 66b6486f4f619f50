package futura.android.controle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import futura.android.application.br.ApplicationContext;

/**
 * Follows the app's screens: created once by the Application, it knows which activity is in front.
 */
public class ControleActivity implements Application.ActivityLifecycleCallbacks
{
  private Activity mAtual;

  public ControleActivity()
  {
    ((Application) ApplicationContext.get()).registerActivityLifecycleCallbacks(this);
  }

  /** The activity in front, or null when none is resumed. */
  public Activity getActivityAtual() { return mAtual; }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
  @Override public void onActivityStarted(Activity activity) { }
  @Override public void onActivityResumed(Activity activity) { mAtual = activity; }
  @Override public void onActivityPaused(Activity activity) { if (mAtual == activity) mAtual = null; }
  @Override public void onActivityStopped(Activity activity) { }
  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
  @Override public void onActivityDestroyed(Activity activity) { }
}
