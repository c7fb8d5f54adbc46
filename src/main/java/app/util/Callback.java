/*
 * Single-method callback whose done receives any number of untyped results, read by position.
 */
package app.util;

public interface Callback {
    void done(Object ...args);
}
