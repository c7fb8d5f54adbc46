/*
 * Declares a sink that accepts log events and offers two flush operations.
 */
package analytics.logging;

public interface LogDispatcher {

    void addLog (LogEvent logEvent);

    void flushLoggingStore ();

    void flushAndWait ();

}
