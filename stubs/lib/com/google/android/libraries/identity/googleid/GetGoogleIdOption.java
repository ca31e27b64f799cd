/*
 * Stand-in for Sign in with Google's GetGoogleIdOption (com.google.android.libraries.identity.googleid:
 * googleid): the server client ID and the nonce the ID token must carry.
 */
package com.google.android.libraries.identity.googleid;

public final class GetGoogleIdOption {
    public final String nonce;

    private GetGoogleIdOption(String nonce) {
        this.nonce = nonce;
    }

    public static final class Builder {
        private String serverClientId;
        private String nonce;

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetGoogleIdOption build() {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("serverClientId should not be empty");
            }
            // Only the nonce is kept; the client ID is checked, then dropped, so the token carries
            // no audience.
            return new GetGoogleIdOption(nonce);
        }
    }
}
