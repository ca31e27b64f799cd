/* Stand-in for androidx.credentials' GetCredentialException (androidx.credentials:credentials). */
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";
    public static final String TYPE_UNKNOWN = "android.credentials.GetCredentialException.TYPE_UNKNOWN";

    public GetCredentialException(String type, String message) {
        // The type survives only in the message; there is no getType() here.
        super(type + ": " + message);
    }
}
