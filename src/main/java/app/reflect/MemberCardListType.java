package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for Gson: new MemberCardListType&lt;List&lt;MyCardInfo&gt;&gt;() {}.getType().
 */
public abstract class MemberCardListType<T> {

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
