/*
 * Manages this device's push opt-in for the signed-in account. It keeps the user's choice, the
 * account and registration details in one private preferences store. Before enabling, it walks the
 * user through system permission and settings. It then asks Firebase Messaging for a token and
 * hands it to a listener, or deletes the token when the user opts out. setAccount must supply a
 * non-empty account ID before enabling or syncing does anything, and inProgress keeps token
 * requests from overlapping.
 */
package app.club;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galronor.app.MainActivity;
import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

// Registers the device with FCM and controls push preferences.
public final class PushNotificationManager {
    private static final String STORE = "galronor.native.push.v1";
    private static final String CHANNEL_ID = "galronor.game";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_INSTALLATION_ID = "installationID";
    private static final String KEY_ACCOUNT_ID = "accountID";
    private static final String KEY_REGISTERED_ACCOUNT_ID = "registeredAccount";
    private static final String KEY_REGISTERED_TOKEN = "registeredToken";
    private static final int REQUEST_CODE = 4074;

    public final MainActivity activity;
    public final ApiClient api;
    public final Runnable settings;

    /**
     * Set at the start of a token request; while it is true, further syncToken calls return
     * without starting another request.
     */
    public boolean inProgress;
    /**
     * Empty until setAccount stores a non-empty ID; an empty value blocks both enabling and
     * syncing.
     */
    public String accountID = "";

    public PushNotificationManager(MainActivity activity, ApiClient api, Runnable settings) {
        this.activity = activity;
        this.api = api;
        this.settings = settings;
        createNotificationChannel(activity);
    }

    /**
     * All three must hold: the stored opt-in, app notifications allowed by the system, and a
     * channel not set to none; a missing channel does not block.
     */
    public final boolean isEnabled() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
        return activity.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false) &&
                manager.areNotificationsEnabled() &&
                (channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
    }

    public final void setAccount(JSONObject account) {
        // A null account or an empty ID leaves the current accountID unchanged.
        if (account == null) return;
        String id = account.optString("id");
        if (id.isEmpty()) return;
        accountID = id;
        activity.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT_ID, id).apply();
        // Syncs with sendBackup false, and only if the user has already opted in.
        if (isEnabled()) syncToken(false);
    }

    public final void enableNotifications() {
        if (accountID.isEmpty()) {
            UiBuilder.showMessageDialog(activity, "Notificações", "Conecte sua conta antes de ativar as notificações.", "Entendi", null, null, null);
            return;
        }
        // The checks run in a fixed order, and each one that fails sends the user somewhere and
        // returns; this method does not continue the flow itself once permission is granted or
        // settings change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
            return;
        }
        if (!activity.getSystemService(NotificationManager.class).areNotificationsEnabled()) {
            activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
            return;
        }
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel(CHANNEL_ID);
        if (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
            activity.startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID));
            return;
        }
        // The opt-in is written before syncToken, which returns early unless this flag is true;
        // commit writes it synchronously.
        activity.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, true).putString(KEY_ACCOUNT_ID, accountID).commit();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        syncToken(true);
    }

    public final void disableNotifications() {
        // Drops the opt-in, the stored account and the registered account and token, so none of
        // them carries over to a later enable.
        activity.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_ENABLED, false)
                .remove(KEY_ACCOUNT_ID)
                .remove(KEY_REGISTERED_ACCOUNT_ID)
                .remove(KEY_REGISTERED_TOKEN)
                .commit();
        // Also removes any notifications from this app that are already showing.
        activity.getSystemService(NotificationManager.class).cancelAll();
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // Clear the local token so notifications do not return on this device.
        Task<Void> task;
        if (messaging.d.i()) {
            task = Tasks.forException(new IllegalStateException("API disabled. Please use {@link #unregister()} " +
                    "instead or enable this API by removing {@code <meta-data android:name=\"" +
                    "firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
        } else if (messaging.f() == null) {
            task = Tasks.forResult(null);  // Already clear
        } else {
            TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
            // Deletion runs on a new single-thread executor, not on the messaging executor used by
            // syncToken; shutdown lets its thread end once the deletion has run.
            ExecutorService deletion = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Network-Io"));
            deletion.execute(new fcm.TokenRunnable(messaging, completion, 1));
            deletion.shutdown();
            task = completion.getTask();
        }
        // The listener is attached on every path, so it also sees the immediate failure or the
        // already-clear result.
        task.addOnCompleteListener(new callbacks.TaskCallback(13));
    }

    public final void syncToken(boolean sendBackup) {
        if (inProgress || accountID.isEmpty() || !activity.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)) return;
        inProgress = true;
        // The account is captured now and passed to the listener, so it refers to the account the
        // request was made for even if accountID changes before completion.
        String currentId = accountID;
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Task<String> task;
        if (messaging.d.i()) {
            task = Tasks.forException(new IllegalStateException("API disabled. Please use {@link #register()} " +
                    "instead or enable this API by removing {@code <meta-data android:name=\"" +
                    "firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
        } else {
            TaskCompletionSource<String> completion = new TaskCompletionSource<>();
            messaging.g.execute(new fcm.TokenRunnable(messaging, completion, 0));
            task = completion.getTask();
        }
        task.addOnCompleteListener(new fcm.TokenListener(this, sendBackup, currentId));
    }

    public static void createNotificationChannel(ContextWrapper context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Default importance; recreating an existing channel with this ID keeps any importance the
        // user has changed.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Galronor", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Clubes, mensagens, torneios e avisos pessoais");
        // Private visibility hides message content on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Returns the stored ID, or makes a random UUID once and stores it with commit, so later calls
     * get the same value.
     */
    public static String getInstallationId(ContextWrapper context) {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        String current = store.getString(KEY_INSTALLATION_ID, null);
        if (current != null) return current;
        String next = UUID.randomUUID().toString();
        store.edit().putString(KEY_INSTALLATION_ID, next).commit();
        return next;
    }
}
