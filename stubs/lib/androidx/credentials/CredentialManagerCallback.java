/* Stand-in for androidx.credentials' CredentialManagerCallback (androidx.credentials:credentials). */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
