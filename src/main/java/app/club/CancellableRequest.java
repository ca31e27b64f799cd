package app.club;

import android.os.CancellationSignal;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import app.dispatch.ActionDispatcher;

import com.galronor.app.MainActivity;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Holds the cancellation signal and the in-progress flag; both fields stay mutable.
 */
public final class CancellableRequest {
    public CancellationSignal signal;
    public boolean inProgress;
    public final MainActivity activity;
    public final ApiClient api;

    public CancellableRequest(MainActivity activity, ApiClient api) { this.activity = activity; this.api = api; }

    /**
     * Second step of Google sign-in, after /auth/google/begin answered: asks the device for a Google
     * ID token bound to the server's nonce, then sends it with the verifier to finish the login or
     * link. Every outcome ends in ActionDispatcher kind 15, which clears the flag and the signal.
     */
    public void onBegin(String verifier, Consumer<JSONObject> onSession, JSONObject payload, String error) {
        if (error != null) {
            new ActionDispatcher(this, 15, onSession).onEvent(error, null);
            return;
        }
        String state = payload.optString("state");
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(new GetGoogleIdOption.Builder()
                        .setServerClientId(payload.optString("clientID"))
                        .setNonce(payload.optString("nonce"))
                        .build())
                .build();
        signal = new CancellationSignal();
        CredentialManager.create(activity).getCredentialAsync(activity, request, signal, new UiThreadExecutor(activity),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        String idToken = GoogleIdTokenCredential.createFrom(response.getCredential().getData()).getIdToken();
                        api.sendSigned("/auth/google/native",
                                ApiClient.jsonOf("state", state, "verifier", verifier, "idToken", idToken),
                                new ActionDispatcher(CancellableRequest.this, 15, onSession));
                    }

                    @Override
                    public void onError(GetCredentialException failure) {
                        new ActionDispatcher(CancellableRequest.this, 15, onSession)
                                .onEvent("Não foi possível usar uma conta Google deste aparelho.", null);
                    }
                });
    }
}
