/*
 * Holds one eagerly created set of shared client objects behind static getters: a ClientServices
 * bundle, a ClientUtil, the SDK version string, a VersionInfoParcel and a Random. The single
 * instance is built in the static initializer when the class is first used. Every getter reads
 * from it, so all callers get the same objects.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.i1_2;
import com.google.android.gms.ads.internal.client.j1_2;
import com.google.android.gms.ads.internal.client.l1_2;
import com.google.android.gms.ads.internal.client.ClientServices;
import com.google.android.gms.internal.ads.VersionInfoParcel;
import com.google.android.gms.internal.ads.bg0;
import com.google.android.gms.internal.ads.ClientUtil;
import com.google.android.gms.internal.ads.x40;
import com.google.android.gms.internal.ads.y40;
import com.google.android.gms.internal.ads.yj0;

import java.util.Random;

/**
 * Container for shared client dependencies
 */
public final class MobileAdsContext {
    /**
     * Assigned once in the static block below; the fields it holds are all final, so the getters
     * never see them change.
     */
    private static final MobileAdsContext instance;

    static {
        instance = new MobileAdsContext();
    }

    private final ClientUtil versionProvider;
    private final ClientServices clientServices;
    private final String sdkVersion;
    private final VersionInfoParcel clientConfig;
    private final Random random;

    protected MobileAdsContext() {
        ClientUtil versionProvider = new ClientUtil();
        ClientServices clientServices = new ClientServices(new l1_2(),
                new j1_2(),
                new i1_2(),
                new x40(),
                new yj0(),
                new bg0(),
                new y40());
        // Read once here through the static ClientUtil method; getSdkVersion later returns this
        // cached string rather than asking again.
        String sdkVersion = ClientUtil.getSdkVersion();
        // Arguments are passed to VersionInfoParcel as they stand; only its own code gives their meaning.
        VersionInfoParcel clientConfig = new VersionInfoParcel(0, 223712000, true, false, false);
        // Unseeded, so the sequence differs between runs; the same instance is handed to every
        // caller of getRandom.
        Random random = new Random();
        this.versionProvider = versionProvider;
        this.clientServices = clientServices;
        this.sdkVersion = sdkVersion;
        this.clientConfig = clientConfig;
        this.random = random;
    }

    public static ClientServices getClientServices() {
        return instance.clientServices;
    }

    public static ClientUtil getVersionProvider() {
        return instance.versionProvider;
    }

    public static VersionInfoParcel getClientConfig() {
        return instance.clientConfig;
    }

    public static String getSdkVersion() {
        return instance.sdkVersion;
    }

    public static Random getRandom() {
        return instance.random;
    }
}
