/* Stand-in for androidx.credentials' GetCredentialResponse (androidx.credentials:credentials). */
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    /**
     * This stub accepts a null credential, unlike androidx, whose constructor throws on null.
     */
    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
