// Stand-in for the ads SDK's public AdSize with setters (the served 19.0.1 one has none); FLUID is the served one's.
package ads.loading;

public class AdSize {
    private int width;
    private int height;
    private final String name;
    private boolean fullWidth;
    private boolean fullHeight;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    public AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    public void setFullHeight(boolean fullHeight) {
        this.fullHeight = fullHeight;
    }

    public boolean isFluid() {
        com.google.android.gms.ads.AdSize fluid = com.google.android.gms.ads.AdSize.FLUID;
        return width == fluid.getWidth() && height == fluid.getHeight();
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isFullHeight() {
        return fullHeight;
    }

    @Override
    public String toString() {
        return name;
    }
}
