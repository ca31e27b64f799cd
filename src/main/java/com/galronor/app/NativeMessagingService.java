/*
 * Turns each incoming push into a system notification whose tap intent carries the message ID and,
 * when present, the room code and club ID. When the local enabled flag is not set, no notification
 * is shown. Instead, a signed removal request for this installation is sent with the stored token,
 * and its reply goes to ActionDispatcher.
 */
package com.galronor.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import app.club.ApiClient;
import app.club.PushNotificationManager;
import app.club.SecureStore;
import app.dispatch.ActionDispatcher;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows the game server's push messages (title, text and the roomCode or clubID they are about)
 * on the "galronor.game" channel. Tapping one opens MainActivity with the extras captureInvite
 * reads. A message that arrives while notifications are off on this device makes the service ask
 * the server to drop the device (answered by ActionDispatcher kind 16).
 */
public final class NativeMessagingService extends FirebaseMessagingService {
    /** Request code of the next notification's PendingIntent, so each keeps its own extras. */
    public static int requestCode;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SharedPreferences prefs = getSharedPreferences("galronor.native.push.v1", MODE_PRIVATE);
        // The flag defaults to false, so a device that never stored it is treated as having
        // notifications off.
        if (!prefs.getBoolean("enabled", false)) {
            SecureStore vault = new SecureStore(this);
            ApiClient api = new ApiClient(getString(R.string.api_root), vault);
            // The client is built fresh for this call, so the token is read from SecureStore
            // before the signed request.
            api.authToken = vault.readToken();
            api.sendSigned("/notifications/device/remove",
                    ApiClient.jsonOf("installationID", PushNotificationManager.getInstallationId(this)),
                    new ActionDispatcher(this, 16, api));
            return;
        }
        Map<String, String> data = message.getData();
        Intent open = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("galronor.notification", message.getMessageId());
        if (data.get("roomCode") != null) open.putExtra("galronor.room", data.get("roomCode"));
        if (data.get("clubID") != null) open.putExtra("galronor.club", data.get("clubID"));
        // The static counter starts at 0 in each process and is not saved, so codes start over
        // after a restart; the post-increment hands out 0, 1, 2 in turn.
        int code = requestCode++;
        // FLAG_UPDATE_CURRENT lets a reused code replace the old extras instead of keeping them,
        // and FLAG_IMMUTABLE stops whoever sends the intent from changing them.
        PendingIntent tap = PendingIntent.getActivity(this, code, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Ensures the channel exists before the builder names it.
        PushNotificationManager.createNotificationChannel(this);
        Notification notification = new Notification.Builder(this, "galronor.game")
                .setSmallIcon(R.drawable.brand_dodo)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("text"))
                .setStyle(new Notification.BigTextStyle().bigText(data.get("text")))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build();
        // The notification ID equals the request code, so each push gets its own entry instead of
        // replacing the previous one.
        getSystemService(NotificationManager.class).notify(code, notification);
    }
}
