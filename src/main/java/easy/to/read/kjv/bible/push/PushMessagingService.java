/*
 * Turns incoming push data into a local notification, and fetches the messaging token so it can be
 * saved locally and sent to the app server. registerToken works asynchronously. When the token
 * task completes, the token and app version go to preferences, then PushRegistrar posts the
 * registration. Its callback logs the result and shuts down the registrar's request queue.
 */
package easy.to.read.kjv.bible.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import helpers.AppInfo;
import helpers.Analytics;

import notifications.NotificationHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class PushMessagingService extends FirebaseMessagingService {
    private final AppInfo appInfo = AppInfo.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private static PushMessagingService instance = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static PushMessagingService getInstance() {
        if (instance == null)
            instance = new PushMessagingService();
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing key becomes an empty string, so showNotification never gets null for these
        // five values; for example, a payload with only Title yields four empty strings.
        String title = remoteMessage.getData().get("Title")==null ? "" : remoteMessage.getData().get("Title");
        String desc = remoteMessage.getData().get("Description")==null ? "" : remoteMessage.getData().get("Description");
        String link = remoteMessage.getData().get("Link")==null ? "" : remoteMessage.getData().get("Link");
        String extra = remoteMessage.getData().get("Extra")==null ? "" : remoteMessage.getData().get("Extra");
        String bigImg = remoteMessage.getData().get("BigImg")==null ? "" : remoteMessage.getData().get("BigImg");

        NotificationHelper.INSTANCE.showNotification(this, title, desc, link, extra, bigImg);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    public void registerToken(final Context context) {
        final SharedPreferences prefs = appInfo.getPreferences(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // A failed token fetch is only logged: nothing is stored and the server is not
                    // contacted.
                    analytics.logEvent(context, "Register FCM", "Fail", task.getException().toString());
                    return;
                }

                String token = task.getResult();

                // The token and version are written before the server call, so they stay stored
                // even if the registration then fails.
                int appVersion = appInfo.getAppVersion(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();

                // Both outcomes call cancelRequests, which stops and drops the shared queue, so
                // the next register call creates a fresh one.
                PushRegistrar.INSTANCE.register(token, new RegistrationCallback() {
                    @Override
                    public void onSuccess(String response) {
                        analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                        PushRegistrar.INSTANCE.cancelRequests();
                    }

                    @Override
                    public void onError(String response) {
                        analytics.logEvent(context, "Register FCM", "Fail", response);
                        PushRegistrar.INSTANCE.cancelRequests();
                    }
                });
            }
        });
    }

}
