/*
 * Declares a container of log events: add one or many, fetch all or one, and test emptiness.
 */
package analytics.logging;

import java.util.Collection;

public interface LogStore {

    boolean addLog (LogEvent logEvent);

    boolean addLogs (Collection<? extends LogEvent> logEvents);

    Collection<LogEvent> fetchAllLogs ();

    LogEvent fetchLog ();

    boolean isEmpty ();

}
