/*
 * Stand-in for Play Services' NamedThreadFactory (com.google.android.gms.common.util.concurrent),
 * under the name the app was built against: threads carry the given name.
 */
package threads;

import java.util.concurrent.ThreadFactory;

public final class LabeledThreadFactory implements ThreadFactory {
    private final String name;

    public LabeledThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name);
    }
}
