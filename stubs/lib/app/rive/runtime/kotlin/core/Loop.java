/* Stand-in for the Rive Android runtime's Loop (app.rive:rive-android): the constant the app uses. */
package app.rive.runtime.kotlin.core;

public enum Loop {
    ONESHOT
}
