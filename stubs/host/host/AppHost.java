/*
 * server is static and is stopped and replaced on each launch, so only one GameServer runs at a
 * time; the last one keeps running until its caller stops it, as StartApp does.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.club.SoundManager;

import com.galronor.app.MainActivity;
import com.galronor.app.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the app here, standing in for the device and its game server: it installs the
 * stand-in Android Keystore, starts the stand-in game server on the port that R.string.api_root
 * names, launches MainActivity under Robolectric (its sound clips reported loaded, as the device's
 * audio system does) and runs the main looper until the app's requests are answered. It also shows what the app shows: the texts on screen and a PNG of the window.
 */
public final class AppHost {
    public static GameServer server;

    private AppHost() {
    }

    /** Starts the stand-ins (once per JVM for the keystore, fresh server state each call) and MainActivity. */
    public static ActivityController<MainActivity> launch() throws java.io.IOException {
        AndroidKeyStoreProvider.install();
        if (server != null) server.stop();
        String root = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.api_root);
        server = GameServer.start(Integer.parseInt(root.replaceAll(".*:(\\d+)/?$", "$1")));
        // The shown window has the input focus, as on a device (the polls skip their fetch without it).
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        // The device's audio system reports each clip that the app loaded into its SoundPool as ready.
        MainActivity activity = controller.get();
        SoundManager audio = ReflectionHelpers.getField(activity, "audio");
        for (Object name : audio.soundIds.keySet())
            shadowOf(audio.soundPool).notifyResourceLoaded(activity.getResources().getIdentifier((String) name, "raw", activity.getPackageName()), true);
        settle(activity);
        return controller;
    }

    /**
     * Waits until the API client's request thread (and the push service's token thread) has answered
     * everything queued so far, then runs what that posted to the main thread, a few rounds so that
     * follow-up requests finish too. Delayed work (the poll loops) waits for the clock, which only
     * idleFor moves.
     */
    public static void settle(MainActivity activity) {
        // Unlike a device, whose main thread keeps running, at most eight rounds of work run here;
        // requests chained deeper than that stay unanswered until settle is called again.
        for (int round = 0; round < 8; round++) {
            try {
                activity.api.executor.submit(() -> { }).get();
                FirebaseMessaging.getInstance().g.submit(() -> { }).get();
            } catch (Exception stopped) {
                // If an executor is shut down or a queued task failed, settling ends at once and
                // work already posted to the main thread is left unrun.
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the activity's window and of every dialog still showing, in drawing order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.getWindow() != null) collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView text && text.getText().length() > 0) out.add(text.getText().toString());
        else if (view instanceof TextView text && text.getHint() != null) out.add("[" + text.getHint() + "]");
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }

    /** Lays out and draws the window into a bitmap (real pixels in native graphics mode) and saves it. */
    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
