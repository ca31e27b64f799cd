/*
 * Drives the running MainActivity under Robolectric as a user would, and calls the local server on
 * AppHost.server.port() over plain HTTP. View lookups search every showing dialog from the newest
 * down and then the activity's window. Each search tries an exact text match before a substring
 * match, and hidden subtrees are skipped. Every action settles the app afterwards, so the next
 * check sees the resulting screen, and wait advances the main looper's clock in 100 ms steps. The
 * call methods share one rule: a body means POST, none means GET, and any status of 400 or above
 * fails the test with the reply in the message.
 */
package host;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Taps through the running app as a user would: finds views by their text, clicks, types, waits. */
public final class Driver {
    public final MainActivity activity;

    public Driver(MainActivity activity) {
        this.activity = activity;
    }

    public static Driver start() throws Exception {
        // Launches the activity through AppHost and wraps it.
        return new Driver(AppHost.launch().get());
    }

    public Driver settle() {
        AppHost.settle(activity);
        return this;
    }

    /** Lets the app's clock run (poll loops, timers), answering what it asks on the way. */
    public Driver wait(int millis) {
        // Time runs in 100 ms steps, rounded up: wait(1300) makes 13 steps, wait(50) makes one,
        // and wait(0) makes none. Settling after each step lets replies and dialogs land before
        // the clock moves on.
        for (int step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
        return this;
    }

    public List<String> texts() {
        return AppHost.texts(activity);
    }

    public boolean shows(String text) {
        // A substring match anywhere counts, so "Ponta " matches any label that contains it.
        for (String shown : texts()) if (shown.contains(text)) return true;
        return false;
    }

    public Driver expect(String text) {
        // The failure message lists every shown text, so a missing label can be spotted directly.
        assertTrue("expected on screen: " + text + "\n" + texts(), shows(text));
        return this;
    }

    /** The visible view whose own text equals the text, else whose text, hint or description contains it; dialogs on top first. */
    public View find(String text) {
        // Both passes run on one root before the next root is tried, so a loose match in a dialog
        // beats an exact match on the activity underneath.
        List<View> roots = roots();
        for (View root : roots) {
            View found = find(root, text, true);
            if (found == null) found = find(root, text, false);
            if (found != null) return found;
        }
        // fail throws, so the null return after it is never reached.
        fail("not on screen: " + text + "\n" + texts());
        return null;
    }

    /** Exact: the text equals the view's text (so "Entrar" is not "Entrar com Google"); else it is contained. */
    private static View find(View view, String text, boolean exact) {
        // An invisible view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (exact) {
            // Trimming lets an exact match ignore padding spaces around the label.
            if (view instanceof TextView shown && shown.getText().toString().trim().equals(text)) return view;
        } else if (view instanceof TextView shown && (shown.getText().toString().contains(text)
                || shown.getHint() != null && shown.getHint().toString().contains(text))) return view;
        // Content descriptions let icon-only views be found by their accessibility label.
        if (view.getContentDescription() != null && (exact ? view.getContentDescription().toString().equals(text)
                : view.getContentDescription().toString().contains(text))) return view;
        // Children are searched last to first, so the view drawn on top wins when two match.
        if (view instanceof ViewGroup group)
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view with that text, or the nearest clickable parent that holds it. */
    public Driver tap(String text) {
        View view = find(text);
        while (!view.isClickable() && view.getParent() instanceof View parent) view = parent;
        // Tapping a disabled view fails the test instead of clicking it silently.
        assertTrue("not enabled: " + text, view.isEnabled());
        view.performClick();
        return settle();
    }

    /**
     * Touches the window at the centre of the view with that text, as a finger does (down, then up):
     * whatever lies on top there takes the touch.
     */
    public Driver touch(String text) {
        View view = find(text);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates is where a finger would land; both events share one
        // timestamp.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // Sending the events to the root rather than the view lets whatever covers that point
            // take the touch.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        return settle();
    }

    /** Types into the field whose hint holds the text (a label with the same words is passed over). */
    public Driver type(String hint, String value) {
        View field = null;
        // An EditText whose hint holds the words is looked for in every root before falling back
        // to find, so a label with the same words does not get the text.
        for (View root : roots()) if (field == null) field = field(root, hint);
        ((TextView) (field != null ? field : find(hint))).setText(value);
        return this;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs without a window or no longer showing are left out, and the newest dialog comes
        // first.
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static View field(View view, String hint) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only EditText hints count here, so labels and buttons are never chosen as input fields.
        if (view instanceof android.widget.EditText edit && edit.getHint() != null && edit.getHint().toString().contains(hint)) return view;
        if (view instanceof ViewGroup group)
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = field(group.getChildAt(i), hint);
                if (found != null) return found;
            }
        return null;
    }

    /** Registers an account through the login screen and confirms its e-mail with the code the server sent. */
    public Driver register(String name, String email, String password) {
        tap("Criar conta").type("Nome na mesa", name).type("E-mail", email).type("Senha", password);
        tap("Criar minha conta").expect("Confirme seu e-mail");
        // The six-digit code is the last one the server sent to that address.
        type("Código de seis dígitos", AppHost.server.lastCode(email));
        return tap("Confirmar acesso");
    }

    public Driver login(String email, String password) {
        return type("E-mail", email).type("Senha", password).tap("Entrar");
    }

    /** Closes the dialog on top, as the back key does. */
    public Driver back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing()) {
                // Only the topmost showing dialog is closed, and the activity gets the back press
                // only when none is open.
                dialogs.get(i).dismiss();
                return settle();
            }
        activity.onBackPressed();
        return settle();
    }

    /** Clicks the view with that text in the nearest group around the anchor's text that holds one (a card's button). */
    public Driver tapNear(String anchor, String text) {
        View scope = find(anchor), hit = null;
        while (hit == null && scope.getParent() instanceof View parent) hit = find(scope = parent, text, false);
        assertTrue("no " + text + " near " + anchor, hit != null);
        while (!hit.isClickable() && hit.getParent() instanceof View parent) hit = parent;
        assertTrue("not enabled: " + text, hit.isEnabled());
        hit.performClick();
        return settle();
    }

    /** The signed-in user's token, for plain HTTP calls to the stand-in server beside the app. */
    public String token() {
        return activity.api.authToken;
    }

    /** A plain HTTP call to the stand-in server: GET without pairs, else POST of the key/value pairs. */
    public static JSONObject call(String token, String path, Object... pairs) throws Exception {
        JSONObject body = pairs.length == 0 ? null : new JSONObject();
        // Arguments alternate key then value, so an odd count fails at the last key.
        for (int i = 0; i < pairs.length; i += 2) body.put((String) pairs[i], pairs[i + 1]);
        return call(token, path, body);
    }

    /** Registers another account straight with the server (e-mail code confirmed) and returns its token. */
    public static String account(String name, String email) throws Exception {
        return account(name, email, "senha-segura-1");
    }

    /** Signs an account up straight at the server, as another device would, and returns its token. */
    public static String account(String name, String email, String password) throws Exception {
        JSONObject reply = call(null, "/auth/register/native", new JSONObject().put("name", name).put("email", email).put("password", password));
        // When the server answers with a challenge, it is confirmed with the last code sent to
        // that e-mail; otherwise the register reply already carries the token.
        if (reply.has("challengeID")) reply = call(null, "/auth/challenge/native",
                new JSONObject().put("challengeID", reply.getString("challengeID")).put("code", AppHost.server.lastCode(email)));
        return reply.getString("token");
    }

    /** POSTs the body (GETs when it is null) to the server with that token; fails on an error reply. */
    public static JSONObject call(String token, String path, JSONObject body) throws Exception {
        HttpURLConnection http = open(token, path, body);
        // The reply is read before the status check, so a failed call reports the server's error
        // body.
        JSONObject reply = reply(http);
        assertTrue(path + ": " + reply, http.getResponseCode() < 400);
        return reply;
    }

    /** Signs an account in straight at the server, as another device would, and returns its token. */
    public static String signIn(String email, String password) throws Exception {
        return call(null, "/auth/login/native", "email", email, "password", password).getString("token");
    }

    /** Sends the body as a POST (a GET when it is null) to the server with that token; the answer is left unread. */
    public static HttpURLConnection open(String token, String path, JSONObject body) throws Exception {
        // Every call goes to the local server's port on the loopback address.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server.port() + path).openConnection();
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            // Writing to the output stream sends the body as the request, and no response is read
            // here.
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return http;
    }

    /** The server's JSON answer to the call, an error reply too. */
    public static JSONObject reply(HttpURLConnection http) throws Exception {
        // Error replies are read from the error stream because getInputStream throws for a status
        // of 400 or more.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The first view of that class on the activity's screen (dialogs left out), or null. */
    public <T extends View> T view(Class<T> type) {
        return view(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> T view(View view, Class<T> type) {
        // The search is depth-first in child order and ignores visibility, unlike find.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = view(group.getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
