/*
 * Sends JSON requests through one background executor and keeps at most one sensitive operation
 * stored in SecureStore as a pending command. fetch queues a GET through enqueue. sendSigned
 * copies the body and checks whether the path is sensitive. For a sensitive path it either resends
 * the stored command or stores the new one, with a sorted-key signature, before posting. The busy
 * flag turns away a second sensitive send; it is set here and never cleared in this class.
 * resendPending reads the stored command and passes it back through sendSigned, which then finds
 * it matching itself.
 */
package app.club;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.ReplyDispatcher;

public final class ApiClient {
    public final String baseUrl;
    public final SecureStore store;
    /**
     * A single thread, so queued requests run one at a time in the order enqueue submits them.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public String authToken;
    /**
     * Volatile because enqueue reads it; once it is true, new requests are dropped and their
     * listener is never called.
     */
    public volatile boolean closed;
    /**
     * Read and set only in sendSigned; while true, any sensitive send is refused with a message.
     */
    public boolean busy;

    public ApiClient(String baseUrl, SecureStore store) {
        this.baseUrl = baseUrl.replaceAll("/$", "");
        this.store = store;
    }

    /** Serializes JSON with object keys sorted, so equal bodies give equal signatures. */
    public static String canonicalJson(Object value) throws JSONException {
        // Java null and JSONObject.NULL both serialize as the literal null.
        if (value == null || value == JSONObject.NULL) return "null";
        if (value instanceof JSONObject object) {
            ArrayList<String> keys = new ArrayList<>();
            object.keys().forEachRemaining(keys::add);
            // Sorting makes key order irrelevant: {"b":1,"a":2} and {"a":2,"b":1} both give
            // {"a":2,"b":1}.
            Collections.sort(keys);
            StringBuilder builder = new StringBuilder("{");
            boolean first = true;
            for (String key : keys) {
                if (!first) builder.append(',');
                first = false;
                builder.append(JSONObject.quote(key)).append(':').append(canonicalJson(object.get(key)));
            }
            return builder.append('}').toString();
        }
        if (value instanceof JSONArray array) {
            StringBuilder builder = new StringBuilder("[");
            // Array elements keep their order; only object keys are sorted.
            for (int index = 0; index < array.length(); index++) {
                if (index > 0) builder.append(',');
                builder.append(canonicalJson(array.get(index)));
            }
            return builder.append(']').toString();
        }
        if (value instanceof String text) return JSONObject.quote(text);
        // Numbers and booleans fall through to their plain string form.
        return String.valueOf(value);
    }

    public void fetch(String path, EventListener listener) {
        // A GET carries no body, so it gets no requestID and is never stored as pending.
        enqueue("GET", path, null, new ReplyDispatcher(15, listener));
    }

    public boolean hasPendingOperation() {
        try {
            // A failed read counts as pending, so sendSigned refuses logout when the store cannot
            // be read.
            return store.readPendingCommand() != null;
        } catch (Exception unavailable) {
            return true;
        }
    }

    public void sendSigned(String path, JSONObject body, EventListener listener) {
        JSONObject request;
        try {
            // Parsing the serialized body makes a separate object, so adding requestID below
            // leaves the caller's JSON untouched.
            request = body == null ? new JSONObject() : new JSONObject(body.toString());
        } catch (Exception unavailable) {
            listener.onEvent("Não foi possível guardar a operação com segurança. Tente novamente.", null);
            return;
        }
        // Logout is refused while any operation is stored, so a pending command is not left behind
        // by the sign-out.
        if ("/auth/logout".equals(path) && hasPendingOperation()) {
            listener.onEvent("Confirme a operação pendente antes de sair da conta.", null);
            return;
        }
        // Only paths under these three prefixes skip storing and the busy lock; for example
        // "/rooms/emote" is sensitive and "/auth/login" is not.
        boolean sensitive = !path.startsWith("/auth/") && !path.startsWith("/account/security/")
                && !path.startsWith("/notifications/device");
        // Stays true unless a stored command exists that differs in path or signature from this
        // request.
        final boolean[] firstAttempt = {true};
        if (sensitive) {
            if (busy) {
                listener.onEvent("Aguarde a confirmação da operação em andamento.", null);
                return;
            }
            // A stored pending operation is always resent before any new one.
            try {
                // requestID is left out of the signature, so the same body with a different id
                // still matches the stored command.
                JSONObject unsigned = new JSONObject(request.toString());
                unsigned.remove("requestID");
                String signature = canonicalJson(unsigned);
                String pending = store.readPendingCommand();
                if (pending != null) {
                    JSONObject pendingCommand = new JSONObject(pending);
                    String pendingPath = pendingCommand.getString("path");
                    JSONObject pendingBody = pendingCommand.getJSONObject("body");
                    // With "/rooms/renew" stored and a new "/rooms/emote" call, the renew command
                    // is sent instead with firstAttempt false, and the caller's listener gets the
                    // renew reply.
                    firstAttempt[0] = path.equals(pendingPath) && signature.equals(pendingCommand.getString("signature"));
                    path = pendingPath;
                    // The stored body keeps the requestID it was saved with, so every resend
                    // carries the same id.
                    request = pendingBody;
                } else {
                    // The id is added before saving, so the stored command and the request that is
                    // posted carry the same requestID.
                    if (!request.has("requestID")) request.put("requestID", UUID.randomUUID().toString());
                    store.savePendingCommand(jsonOf("path", path, "body", request, "signature", signature).toString());
                }
            } catch (Exception unavailable) {
                listener.onEvent("Não foi possível guardar a operação com segurança. Tente novamente.", null);
                return;
            }
            // Set only after the command is stored; each failure above returns with busy
            // unchanged.
            busy = true;
        }
        try {
            // Non-sensitive requests get a fresh id on each call unless the body already has one.
            if (!request.has("requestID")) request.put("requestID", UUID.randomUUID().toString());
        } catch (Exception unavailable) {
            listener.onEvent("Não foi possível guardar a operação com segurança. Tente novamente.", null);
            return;
        }
        enqueue("POST", path, request, new PendingCallback(this, sensitive, listener, firstAttempt[0]));
    }

    public void enqueue(String method, String path, JSONObject body, ResultListener listener) {
        if (closed) return;
        // The token is read once here, so a later change to authToken does not affect a request
        // that is already queued.
        String token = authToken;
        executor.execute(new RequestTask(this, path, method, token, body, listener));
    }

    public void resendPending(EventListener listener) {
        try {
            String command = store.readPendingCommand();
            if (command == null) {
                // Both arguments null means nothing was stored.
                listener.onEvent(null, null);
                return;
            }
            JSONObject pending = new JSONObject(command);
            // The stored body minus its requestID matches the stored signature and the path
            // matches, so sendSigned sends it with firstAttempt true, unless busy is set.
            sendSigned(pending.getString("path"), pending.getJSONObject("body"), listener);
        } catch (Exception unavailable) {
            listener.onEvent("Não foi possível ler a operação guardada. Mantenha esta conta e tente novamente.", null);
        }
    }

    public static JSONObject jsonOf(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            // Arguments alternate key and value, so there must be an even number of them, with a
            // String at each even index.
            for (int index = 0; index < pairs.length; index += 2)
                object.put((String) pairs[index], pairs[index + 1]);
        } catch (JSONException invalid) {
            // The checked JSONException is rethrown unchecked, so callers can build bodies inline.
            throw new IllegalArgumentException("Invalid request body");
        }
        return object;
    }


}
