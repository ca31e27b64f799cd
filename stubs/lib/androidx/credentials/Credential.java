/* Stand-in for androidx.credentials' Credential (androidx.credentials:credentials): its type and data. */
package androidx.credentials;

import android.os.Bundle;

public class Credential {
    /**
     * Kept but never read: unlike androidx, this stub has no getType().
     */
    private final String type;
    private final Bundle data;

    public Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
