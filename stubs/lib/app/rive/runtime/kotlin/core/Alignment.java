/* Stand-in for the Rive Android runtime's Alignment (app.rive:rive-android): the constant the app uses. */
package app.rive.runtime.kotlin.core;

public enum Alignment {
    CENTER
}
