// Stand-in for l9.c_2, the obfuscated JSON-name annotation (Gson's SerializedName in the app's build) on app/model fields.
package l9;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Every use names the field it sits on, so Gson's default field naming already gives the same JSON
 * name and no adapter reads this.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c_2 {
    String value();
}
