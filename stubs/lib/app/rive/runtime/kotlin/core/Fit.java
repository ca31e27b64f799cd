/* Stand-in for the Rive Android runtime's Fit (app.rive:rive-android): the constants the app uses. */
package app.rive.runtime.kotlin.core;

public enum Fit {
    FILL,
    CONTAIN
}
