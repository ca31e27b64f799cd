/*
 * Stand-in for androidx.credentials' CredentialManager (androidx.credentials:credentials with the
 * Play Services provider), with the one call the app makes: getCredentialAsync for a Google ID
 * token. There is no account picker and no Google service: the credential is made for the first
 * Google account on the device (AccountManager, type "com.google"; its user data "name" is the
 * display name, else the part of the address before "@"; its user data "picture", when set, is the
 * profile photo URL). The ID token is base64url(JSON {sub, email, name, nonce[, picture]}) with no
 * signature, which is what the stand-in game server reads. No account gives a
 * GetCredentialException of type TYPE_NO_CREDENTIAL; a cancelled request gets no answer.
 */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class CredentialManager {
    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context.getApplicationContext());
    }

    public void getCredentialAsync(Context activity, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        AccountManager accounts = AccountManager.get(context);
        Account[] google = accounts.getAccountsByType("com.google");
        GetGoogleIdOption option = request.googleIdOption;
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) return;
            if (google.length == 0 || option == null) {
                callback.onError(new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL,
                        "No credentials available"));
                return;
            }
            Account account = google[0];
            String name = accounts.getUserData(account, "name");
            int at = account.name.indexOf('@');
            if (name == null) name = at > 0 ? account.name.substring(0, at) : account.name;
            String idToken;
            try {
                JSONObject claims = new JSONObject()
                        .put("sub", UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString())
                        .put("email", account.name)
                        .put("name", name)
                        .put("nonce", option.nonce == null ? JSONObject.NULL : option.nonce)
                        .putOpt("picture", accounts.getUserData(account, "picture"));
                idToken = Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } catch (JSONException unexpected) {
                callback.onError(new GetCredentialException(GetCredentialException.TYPE_UNKNOWN, unexpected.getMessage()));
                return;
            }
            Bundle data = new Bundle();
            // Only the ID and the token go into the bundle, so the name and picture reach the app
            // only inside the token.
            data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, account.name);
            data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, idToken);
            callback.onResult(new GetCredentialResponse(
                    new Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
        });
    }
}
