/*
 * Carries out one confirmed action per kind on a target and an argument. The actions are restoring
 * an archived club, linking Google access, loading and applying a player photo, opening a table,
 * copying an invite code, choosing or saving a club cover, and building the replay dialog for a
 * finished round. Kinds 21 and 22 split photo loading between a background download and the view
 * update, sharing PlayerAvatarView's static cache, attempt times and pending set. Kinds 27 and 29
 * hand follow-up work to ReplyDispatcher and the replay listeners.
 */
package app.dispatch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import app.club.AccountScreen;
import app.club.ActionRouter;
import app.club.ApiClient;
import app.club.ClubScreen;
import app.club.DismissCleanupListener;
import app.club.DominoBoardView;
import app.club.EditorButtonListener;
import app.club.HistoryPanel;
import app.club.PhotoUploader;
import app.club.PlayerAvatarView;
import app.club.ReplayPanel;
import app.club.ResultHandler;
import app.club.SeekListener;
import app.club.UiBuilder;
import app.club.WindowFocusListener;

/**
 * One Runnable for several confirmed actions, chosen by kind. target and argument are cast to the
 * types each kind was built with; a wrong pair throws ClassCastException.
 */
public final class ActionTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds 25 and 28 have no case and, like any other unlisted kind, run the replay branch
        // with its casts.
        switch (this.kind) {
            case 19: {
                // "Restaurar": the archived club comes back; ResultHandler shows an error under
                // "Clube" or reloads the clubs.
                ActionRouter router = (ActionRouter) this.target;
                JSONObject club = (JSONObject) this.argument;
                // optString yields an empty clubID when the club has no id.
                router.activity.api.sendSigned("/clubs/restore", ApiClient.jsonOf("clubID", club.optString("id")), new ResultHandler(router, 1));
                return;
            }
            case 20: {
                // "Continuar com Google": links a Google access to this same ID; once it is
                // accepted the confirmation goes on with onSuccess.
                AccountScreen screen = (AccountScreen) this.target;
                screen.activity.startGoogle(true, (Runnable) this.argument);
                return;
            }
            case 21: {
                // Runs on PlayerAvatarView.loader. Every outcome ends the pending load and completes
                // the shared future, with null when the photo could not be read.
                String url = (String) this.target;
                CompletableFuture future = (CompletableFuture) this.argument;
                Bitmap photo = null;
                try {
                    // A malformed URL throws here, and a URL whose connection is not HTTP throws
                    // ClassCastException; the outer catch turns both into a null photo.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Only the allowed URL itself is read; a redirect would lead elsewhere.
                        connection.setInstanceFollowRedirects(false);
                        // Timeouts of 8 s to connect and 10 s to read bound how long one load can
                        // take before it ends with a null photo.
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(10000);
                        // Any other status, including redirects, leaves photo null.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream input = connection.getInputStream();
                            try {
                                // decodeStream returns null when the bytes are not a decodable
                                // image.
                                photo = BitmapFactory.decodeStream(input);
                            } finally {
                                // The stream is closed even when decoding throws.
                                input.close();
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception failed) {
                    photo = null;
                }
                // Only decoded photos are cached; a failure leaves any earlier cached bitmap in
                // place.
                if (photo != null) PlayerAvatarView.bitmapCache.put(url, photo);
                // Stamped on failure too, so a broken URL is not retried for a minute.
                PlayerAvatarView.lastAttempt.put(url, System.currentTimeMillis());
                // The url leaves the pending set while its monitor is held, and before the future
                // completes, so code reacting to completion no longer sees this load as pending.
                synchronized (PlayerAvatarView.pendingLoads) {
                    PlayerAvatarView.pendingLoads.remove(url);
                }
                future.complete(photo);
                return;
            }
            case 22: {
                PlayerAvatarView view = (PlayerAvatarView) this.target;
                // Kind 22 touches the view, so unlike kind 21 it has to run on the UI thread. A
                // null bitmap from a failed load is stored too, and the view redraws either way.
                view.photo = (Bitmap) this.argument;
                view.invalidate();
                return;
            }
            case 23: {
                // "Abrir mesa": the club screen stops polling before the table takes the screen.
                ClubScreen screen = (ClubScreen) this.target;
                String code = (String) this.argument;
                screen.close();
                screen.activity.openTable(code);
                return;
            }
            case 24: {
                MainActivity activity = (MainActivity) this.target;
                JSONObject club = (JSONObject) this.argument;
                // The clip label names the content; the copied text is the club's code, which is
                // empty when the club has none.
                ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
                clipboard.setPrimaryClip(ClipData.newPlainText("ID de convite do clube", club.optString("code")));
                UiBuilder.showInfoDialog(activity, "Clube", "ID de convite " + club.optString("code") + " copiado.");
                return;
            }
            case 26: {
                // "Selecionar arte": the art replaces any picked photo, and the preview follows.
                PhotoUploader uploader = (PhotoUploader) this.target;
                String style = (String) this.argument;
                uploader.coverStyle = style;
                uploader.imageBytes = null;
                uploader.coverView.setStyle(style);
                return;
            }
            case 27: {
                // "Salvar capa": saving marks the request in flight until ReplyDispatcher kind 18 gets the
                // reply.
                PhotoUploader uploader = (PhotoUploader) this.target;
                JSONObject params = (JSONObject) this.argument;
                uploader.saving = true;
                // Disabling the button blocks a second save while one is pending; ReplyDispatcher
                // kind 18 turns it back on.
                uploader.uploadButton.setEnabled(false);
                uploader.api.sendSigned("/clubs/cover", params, new ReplyDispatcher(18, uploader));
                return;
            }
            default: {
                // Kind 29, "Rever jogadas": the replay dialog of one finished round.
                HistoryPanel history = (HistoryPanel) this.target;
                JSONObject round = (JSONObject) this.argument;
                MainActivity activity = history.activity;
                // The panel is built from the round, and its event list sets the slider range
                // below.
                ReplayPanel replay = new ReplayPanel(activity, round);
                LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
                UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(activity, "REPLAY", "Mão " + round.optInt("round"), "As pedras públicas, na ordem em que foram jogadas"), 0);
                replay.boardView = new DominoBoardView(activity);
                replay.boardView.setBackground(UiBuilder.tableBackground(activity, -9877717, -13687524));
                // The board takes the full width at a fixed 300 dp height.
                LinearLayout.LayoutParams boardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 300));
                boardParams.topMargin = UiBuilder.dp(activity, 14);
                content.addView(replay.boardView, boardParams);
                TextView label = UiBuilder.makeTextView(activity, "", 14, false);
                replay.label = label;
                UiBuilder.addWithTopMargin(content, label, 12);
                SeekBar slider = new SeekBar(activity);
                // One step per event; 0 is the table before the first play.
                slider.setMax(replay.events.length());
                slider.setContentDescription("Jogada do replay");
                slider.setOnSeekBarChangeListener(new SeekListener(replay));
                replay.slider = slider;
                UiBuilder.addWithTopMargin(content, slider, 12);
                LinearLayout controls = new LinearLayout(activity);
                Button previous = UiBuilder.makeButton(activity, "‹ Anterior", false);
                Button play = UiBuilder.makeButton(activity, "Reproduzir", true);
                Button next = UiBuilder.makeButton(activity, "Próxima ›", false);
                // Each button gets weight 1 and width 0, so the three share the row equally, with
                // an 8 dp gap before the second and third.
                for (Button button : new Button[]{previous, play, next}) {
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 48), 1);
                    buttonParams.leftMargin = button == previous ? 0 : UiBuilder.dp(activity, 8);
                    controls.addView(button, buttonParams);
                }
                // Listener codes follow the buttons: 0 for previous, 1 for next, 2 for play.
                previous.setOnClickListener(new EditorButtonListener(replay, 0));
                play.setOnClickListener(new EditorButtonListener(replay, 2));
                next.setOnClickListener(new EditorButtonListener(replay, 1));
                // The buttons are kept on the panel alongside the board, label and slider, all
                // assigned before refresh first runs.
                replay.prevButton = previous;
                replay.playButton = play;
                replay.nextButton = next;
                UiBuilder.addWithTopMargin(content, controls, 14);
                // showContentDialog returns the shown dialog, which the panel keeps.
                replay.dialog = UiBuilder.showContentDialog(activity, "Rever jogadas", content, true);
                // Closing the dialog or leaving its window stops the playback.
                replay.dialog.setOnDismissListener(new DismissCleanupListener(3, replay));
                content.getViewTreeObserver().addOnWindowFocusChangeListener(new WindowFocusListener(3, replay));
                // refresh runs last, once every view reference on the panel is assigned.
                replay.refresh();
                return;
            }
        }
    }
}
