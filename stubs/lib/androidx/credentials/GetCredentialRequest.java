/*
 * Stand-in for androidx.credentials' GetCredentialRequest (androidx.credentials:credentials): a
 * request for one Google ID option, the only kind the app asks for.
 */
package androidx.credentials;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

public final class GetCredentialRequest {
    final GetGoogleIdOption googleIdOption;

    private GetCredentialRequest(GetGoogleIdOption googleIdOption) {
        this.googleIdOption = googleIdOption;
    }

    public static final class Builder {
        private GetGoogleIdOption googleIdOption;

        public Builder addCredentialOption(GetGoogleIdOption option) {
            // A second option replaces the first; androidx keeps every option added.
            this.googleIdOption = option;
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(googleIdOption);
        }
    }
}
