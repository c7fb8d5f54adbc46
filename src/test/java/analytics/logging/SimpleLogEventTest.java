/*
 * Checks that SimpleLogEvent keeps the category it was given and reports its name in upper case.
 */
package analytics.logging;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** SimpleLogEvent's name and category. */
public class SimpleLogEventTest {
    @Test
    public void keepsItsCategoryAndUpperCasesItsOwnName() {
        SimpleLogEvent event = new SimpleLogEvent("word_search", LogCategory.METHOD_USAGE);
        assertSame(LogCategory.METHOD_USAGE, event.getLogCategory());
        // getEventName is read after upperCaseEventName, so either that call or the constructor
        // may store the upper-case form.
        assertEquals("WORD_SEARCH", event.upperCaseEventName());
        assertEquals("WORD_SEARCH", event.getEventName());
    }
}
