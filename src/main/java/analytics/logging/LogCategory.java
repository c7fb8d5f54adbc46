/*
 * The two categories a log event can be tagged with.
 */
package analytics.logging;

public enum LogCategory {
    PERFORMANCE, METHOD_USAGE;
}
