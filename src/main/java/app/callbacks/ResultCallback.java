/*
 * Declares a result dispatcher type plus a nested child variant that adds nothing.
 */
package app.callbacks;

public interface ResultCallback extends ResultDispatcher {
    public interface ChildResultCallback extends ResultDispatcher{

    }
}
