package easy.to.read.kjv.bible.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import helpers.AppInfo;
import helpers.Analytics;

import notifications.NotificationHelper;

import z4.d_2;
import z4.i_2;

public class PushMessagingService extends FirebaseMessagingService {
    private final AppInfo appInfo = AppInfo.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private static PushMessagingService instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PushMessagingService getInstance() {
        if (instance == null)
            instance = new PushMessagingService();
        return instance;
    }

    @Override
    public void q(RemoteMessage remoteMessage) {
        // Each absent key becomes an empty string, so showNotification never receives null for any
        // of the five fields. Keys are matched exactly as written, including case.
        String title = remoteMessage.w().get("Title")==null ? "" : remoteMessage.w().get("Title");
        String desc = remoteMessage.w().get("Description")==null ? "" : remoteMessage.w().get("Description");
        String link = remoteMessage.w().get("Link")==null ? "" : remoteMessage.w().get("Link");
        String extra = remoteMessage.w().get("Extra")==null ? "" : remoteMessage.w().get("Extra");
        String bigImg = remoteMessage.w().get("BigImg")==null ? "" : remoteMessage.w().get("BigImg");

        NotificationHelper.INSTANCE.showNotification(this, title, desc, link, extra, bigImg);
    }

    @Override
    public void s(String token) {
        super.s(token);
    }

    /**
     * On success the token is saved locally first and then sent to the server. On failure the
     * failure is logged and nothing is stored or sent.
     */
    public void registerToken(final Context context) {
        final SharedPreferences prefs = appInfo.getPreferences(context);
        FirebaseMessaging.l().o().c(new d_2<String>() {
            @Override
            public void a(i_2<String> task) {
                if (!task.o()) {
                    // A failed task ends here with only the "Register FCM"/"Fail" event logged.
                    analytics.logEvent(context, "Register FCM", "Fail", task.j().toString());
                    return;
                }

                String token = task.k();

                int appVersion = appInfo.getAppVersion(context);
                // Token and app version are stored before the server call, so the local copy
                // exists whatever the server result is.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", token);
                editor.putInt("appVersion", appVersion);
                editor.apply();

                PushRegistrar.INSTANCE.register(token, new RegistrationCallback() {
                    @Override
                    public void onSuccess(String response) {
                        analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                        // Either outcome stops the queue and cancels the remaining registration
                        // requests.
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
