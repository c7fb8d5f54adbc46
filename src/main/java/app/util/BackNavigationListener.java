/*
 * Declares how to handle a back press and how to register a nested child listener.
 */
package app.util;

public interface BackNavigationListener {

    void onBack();
    void setChildBackListener(BackNavigationListener listener);
}
