/*
 * Exercises the ads value classes in one test. It covers AdValue's fields, the sizes AdSizeFactory
 * builds and the flags it reads back, and the JSON and text forms of LoadAdError. It also
 * round-trips VideoOptions through VideoOptionsParcel and looks up ContentType constants by
 * number.
 */
package ads.loading;

import com.google.android.gms.ads.AdError;

import ads.client.VideoOptionsParcel;
import ads.format.ContentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** ads.loading and ads.format. */
@RunWith(RobolectricTestRunner.class)
public class AdsLoadingTest {
    @Test
    public void valuesSizesErrorsVideoOptionsAndContentTypes() throws Exception {
        // The precision type, currency code and micro-units come back exactly as they were passed
        // to create.
        AdValue value = AdValue.create(2, "KRW", 900L);
        assertEquals(2, value.getPrecisionType());
        assertEquals("KRW", value.getCurrencyCode());
        assertEquals(900L, value.getValueMicros());

        AdSize banner = AdSizeFactory.create(320, 50, "banner");
        assertEquals(320, AdSizeFactory.getWidth(banner));
        assertEquals(50, AdSizeFactory.getHeight(banner));
        // A plain 320 by 50 size must carry none of the three special flags.
        assertFalse(AdSizeFactory.isFullWidth(banner) || AdSizeFactory.isFullHeight(banner) || AdSizeFactory.isFluid(banner));
        // The width passed is -1 and the test checks only the full-width flag, while the height of
        // 90 must survive as given.
        AdSize fullWidth = AdSizeFactory.createFullWidth(-1, 90);
        assertTrue(AdSizeFactory.isFullWidth(fullWidth));
        assertEquals(90, fullWidth.getHeight());
        AdSize fullHeight = AdSizeFactory.createFullHeight(300, 600);
        assertTrue(AdSizeFactory.isFullHeight(fullHeight));
        assertEquals(300, fullHeight.getWidth());
        assertEquals(600, fullHeight.getHeight());
        com.google.android.gms.ads.AdSize fluid = com.google.android.gms.ads.AdSize.FLUID;
        // The fluid size is rebuilt from the library's own FLUID width and height, so isFluid has
        // to recognise it from those dimensions.
        assertTrue(AdSizeFactory.isFluid(AdSizeFactory.create(fluid.getWidth(), fluid.getHeight(), "fluid")));

        AdError cause = new AdError(0, "internal", "com.google.android.gms.ads", null);
        LoadAdError error = new LoadAdError(3, "No fill.", "com.google.android.gms.ads", cause, new ResponseInfo("{\"id\":1}"));
        // toJson keys are "Code", "Message", "Cause" (a nested object built from the cause
        // AdError) and "Response Info" (the response JSON as a string).
        JSONObject json = error.toJson();
        assertEquals(3, json.getInt("Code"));
        assertEquals("No fill.", json.getString("Message"));
        assertEquals("internal", json.getJSONObject("Cause").getString("Message"));
        assertEquals("{\"id\":1}", json.getString("Response Info"));
        // toString must equal the JSON indented by two spaces.
        assertEquals(json.toString(2), error.toString());
        LoadAdError bare = new LoadAdError(1, "Invalid request.", "d", null, null);
        // A null response info is written as the string "null" rather than left out.
        assertEquals("null", bare.toJson().getString("Response Info"));
        // A null cause likewise appears as "null" once toString's text is parsed back.
        assertEquals("null", new JSONObject(bare.toString()).getString("Cause"));

        // The parcel's three flags map in order to startMuted, customControlsRequested and
        // clickToExpandRequested.
        VideoOptions options = new VideoOptions(new VideoOptionsParcel(true, false, true));
        assertTrue(options.getStartMuted() && !options.getCustomControlsRequested() && options.getClickToExpandRequested());
        VideoOptionsParcel back = new VideoOptionsParcel(options);
        assertTrue(back.startMuted && back.clickToExpandRequested);

        // fromInt maps 1 to the shared OPEN_GRAPH constant, returns null for an unknown number
        // such as 7, and toString gives the lower-case "page".
        assertSame(ContentType.OPEN_GRAPH, ContentType.fromInt(1));
        assertNull(ContentType.fromInt(7));
        assertEquals("page", ContentType.PAGE.toString());
    }
}
