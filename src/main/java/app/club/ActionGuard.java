/*
 * Contract for a check that reports success or failure as a boolean.
 */
package app.club;

public interface ActionGuard {
    boolean run();
}
