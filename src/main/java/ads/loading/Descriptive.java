/*
 * Contract for any type that can report a text description of itself.
 */
package ads.loading;

public interface Descriptive {

    String getDescription();
}
