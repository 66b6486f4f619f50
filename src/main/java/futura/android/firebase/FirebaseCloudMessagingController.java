package futura.android.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push messages: subscribes the app to its own topic and, when the app asks, to the topic that
 * every app of the company receives.
 */
public class FirebaseCloudMessagingController
{
  public static final String TOPICO_GLOBAL = "global";

  /** What the app tells the push set-up. */
  public interface FirebaseCloudMessagingApp
  {
    String onGetAppTopic();

    boolean shouldSubscribeToGlobalTopic();

    String onGetToken();

    int onGetClienteId();
  }

  public static void init(FirebaseCloudMessagingApp app)
  {
    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
    messaging.subscribeToTopic(app.onGetAppTopic());
    if (app.shouldSubscribeToGlobalTopic())
      messaging.subscribeToTopic(TOPICO_GLOBAL);
  }
}
