/*
 * Holds one static method, noop, whose body does nothing.
 */
package kotlin.io.path;

public abstract class PathHelpers {
    public static void noop() {
        // Intentionally empty.
    }
}
