/*
 * Serializable holder of an event name and a category, set once in the constructor. The only
 * mutation is upper-casing the name in place.
 */
package analytics.logging;

import java.io.Serializable;

public class SimpleLogEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eventName;
    private LogCategory logCategory;


    public SimpleLogEvent(String eventName, LogCategory logCategory) {
        super();
        this.eventName = eventName;
        this.logCategory = logCategory;
    }

    public String getEventName() {
        return eventName;
    }

    public LogCategory getLogCategory() {
        return logCategory;
    }

    public String upperCaseEventName () {
        // Overwrites the stored name, so getEventName returns the upper-cased form afterwards.
        // toUpperCase uses the default locale, and a null name throws NullPointerException.
        this.eventName = this.eventName.toUpperCase();
        return this.eventName;
    }

}
