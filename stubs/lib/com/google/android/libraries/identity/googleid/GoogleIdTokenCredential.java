/*
 * Stand-in for Sign in with Google's GoogleIdTokenCredential (com.google.android.libraries.identity.googleid:
 * googleid): reads the ID token out of a credential's data.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public final class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    private GoogleIdTokenCredential(String idToken) {
        this.idToken = idToken;
    }

    /**
     * A missing token throws IllegalArgumentException here, whereas the library throws
     * GoogleIdTokenParsingException for data it cannot parse.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (idToken == null) throw new IllegalArgumentException("No Google ID token in the credential data");
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() {
        return idToken;
    }
}
