/*
 * Declares saving a collection of events to disk and a read that returns one.
 */
package analytics.logging;

import java.util.Collection;

public interface LogPersistence {

    void saveLogsToDisk (Collection<LogEvent> allLogEvents);

    Collection<LogEvent> readAndClearStore ();

}
