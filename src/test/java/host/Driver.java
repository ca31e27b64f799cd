package host;

import android.app.Dialog;
import android.os.Looper;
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
        return new Driver(AppHost.launch().get());
    }

    public Driver settle() {
        AppHost.settle(activity);
        return this;
    }

    /** Lets the app's clock run (poll loops, timers), answering what it asks on the way. */
    public Driver wait(int millis) {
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
        for (String shown : texts()) if (shown.contains(text)) return true;
        return false;
    }

    public Driver expect(String text) {
        assertTrue("expected on screen: " + text + "\n" + texts(), shows(text));
        return this;
    }

    /** The visible view whose own text, hint or description contains the text; dialogs on top first. */
    public View find(String text) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View found = find(root, text);
            if (found != null) return found;
        }
        fail("not on screen: " + text + "\n" + texts());
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView shown && (shown.getText().toString().contains(text)
                || shown.getHint() != null && shown.getHint().toString().contains(text))) return view;
        if (view.getContentDescription() != null && view.getContentDescription().toString().contains(text)) return view;
        if (view instanceof ViewGroup group)
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the view with that text, or the nearest clickable parent that holds it. */
    public Driver tap(String text) {
        View view = find(text);
        while (!view.isClickable() && view.getParent() instanceof View parent) view = parent;
        assertTrue("not enabled: " + text, view.isEnabled());
        view.performClick();
        return settle();
    }

    public Driver type(String hint, String value) {
        ((TextView) find(hint)).setText(value);
        return this;
    }

    /** Registers an account through the login screen and confirms its e-mail with the code the server sent. */
    public Driver register(String name, String email, String password) {
        tap("Criar conta").type("Nome na mesa", name).type("E-mail", email).type("Senha", password);
        tap("Criar minha conta").expect("Confirme seu e-mail");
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
                dialogs.get(i).dismiss();
                return settle();
            }
        activity.onBackPressed();
        return settle();
    }


    /** Signs an account up straight at the server, as another device would, and returns its token. */
    public static String account(String name, String email, String password) throws Exception {
        JSONObject reply = call(null, "/auth/register/native", new JSONObject().put("name", name).put("email", email).put("password", password));
        if (reply.has("challengeID")) reply = call(null, "/auth/challenge/native",
                new JSONObject().put("challengeID", reply.getString("challengeID")).put("code", AppHost.server.lastCode(email)));
        return reply.getString("token");
    }

    /** POSTs the body (GETs when it is null) to the server with that token; fails on an error reply. */
    public static JSONObject call(String token, String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.server.port() + path).openConnection();
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = http.getResponseCode();
        InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
        JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(path + ": " + reply, status < 400);
        return reply;
    }
}
