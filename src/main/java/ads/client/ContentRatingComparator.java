package ads.client;

import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Orders max ad content ratings so that the stricter one is the greater; null or unknown come first.
 */
final class ContentRatingComparator {
    static final Comparator<String> COMPARATOR = Comparator.comparingInt(Arrays.asList(
            RequestConfiguration.MAX_AD_CONTENT_RATING_MA, RequestConfiguration.MAX_AD_CONTENT_RATING_T,
            RequestConfiguration.MAX_AD_CONTENT_RATING_PG, RequestConfiguration.MAX_AD_CONTENT_RATING_G)::indexOf);
}
