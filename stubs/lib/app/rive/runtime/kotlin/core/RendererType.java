/* Stand-in for the Rive Android runtime's RendererType (app.rive:rive-android): the constant the app uses. */
package app.rive.runtime.kotlin.core;

public enum RendererType {
    Canvas
}
