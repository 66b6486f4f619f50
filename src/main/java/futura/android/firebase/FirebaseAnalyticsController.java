/*
 * Keeps one lazily created instance whose only call turns usage collection on or off for the app's
 * analytics.
 */
package futura.android.firebase;

import com.google.firebase.analytics.FirebaseAnalytics;

import futura.android.application.br.ApplicationContext;

/**
 * The app's usage analytics, which a test build turns off.
 */
public class FirebaseAnalyticsController
{
  private static FirebaseAnalyticsController sInstance;

  public static FirebaseAnalyticsController getInstance()
  {
    if (sInstance == null)
      sInstance = new FirebaseAnalyticsController();
    return sInstance;
  }

  public void setAnalyticsCollectionEnabled(boolean enabled)
  {
    // Looks up the analytics instance from the application context on each call, so the setting
    // applies to the whole app.
    FirebaseAnalytics.getInstance(ApplicationContext.get()).setAnalyticsCollectionEnabled(enabled);
  }
}
