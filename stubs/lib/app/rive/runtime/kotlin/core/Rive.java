/*
 * Stand-in for the Rive Android runtime's Rive object (app.rive:rive-android). The runtime loads its
 * native renderer here; the stand-in has none to load and only records the renderer asked for.
 */
package app.rive.runtime.kotlin.core;

import android.content.Context;

public final class Rive {
    public static final Rive INSTANCE = new Rive();

    private RendererType defaultRendererType;

    private Rive() {
    }

    public void init(Context context, RendererType defaultRenderer) {
        this.defaultRendererType = defaultRenderer;
    }
}
