/*
 * Immutable paid-ad value handed to OnPaidEventListener. It holds a long amount, a currency code
 * string and an int precision type, all fixed at creation through the static create method because
 * the constructor is private.
 */
package ads.loading;

public final class AdValue {
    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;
    private AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public static AdValue create(int precisionType, String currencyCode, long valueMicros) {
        return new AdValue(precisionType, currencyCode, valueMicros);
    }

    public String getCurrencyCode() {
        return this.currencyCode;
    }

    public int getPrecisionType() {
        return this.precisionType;
    }

    public long getValueMicros() {
        return this.valueMicros;
    }
}
