/*
 * Static helpers that build AdSize objects and read their dimensions and flags by passing each
 * call straight to the AdSize instance. No state is kept here.
 */
package ads.loading;

/**
 * Create AdSize Instance.
 */
public final class AdSizeFactory {

    public static int getWidth(AdSize adSize){
        return adSize.getWidth();
    }

    public static int getHeight(AdSize adSize){
        return adSize.getHeight();
    }

    /**
     * Only this builder gives the size a name; the full-width and full-height builders use the
     * two-argument constructor.
     */
    public static AdSize create(int width , int height, String name){
        return new AdSize(width,height, name);
    }

    public static AdSize createFullWidth(int width, int height) {
        AdSize mAdSize = new AdSize(width,height);
        // The height setter runs after the full-width flag is set, so it is the last write to
        // height.
        mAdSize.setFullWidth(true);
        mAdSize.setHeight(height);
        return mAdSize;
    }

    public static AdSize createFullHeight(int width, int height) {
        AdSize mAdSize = new AdSize(width,height);
        mAdSize.setFullHeight(true);
        // Width is set again after the constructor already took it.
        mAdSize.setWidth(width);
        return mAdSize;
    }

    public static boolean isFluid(AdSize adSize) {
        return adSize.isFluid();
    }

    public static boolean isFullWidth(AdSize adSize) {
        return adSize.isFullWidth();
    }

    public static boolean isFullHeight(AdSize adSize){
        return adSize.isFullHeight();
    }
}
