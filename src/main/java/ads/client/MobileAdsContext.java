package ads.client;

import com.google.android.gms.ads.internal.client.i1_2;
import com.google.android.gms.ads.internal.client.j1_2;
import com.google.android.gms.ads.internal.client.l1_2;
import com.google.android.gms.ads.internal.client.ClientServices;
import com.google.android.gms.internal.ads.ao0;
import com.google.android.gms.internal.ads.bg0;
import com.google.android.gms.internal.ads.mn0;
import com.google.android.gms.internal.ads.x40;
import com.google.android.gms.internal.ads.y40;
import com.google.android.gms.internal.ads.yj0;

import java.util.Random;

/**
 * Container for shared client dependencies
 */
public final class MobileAdsContext {
    /**
     * Created eagerly in the static initializer, so every static getter below sees the same
     * instance.
     */
    private static final MobileAdsContext instance;

    static {
        instance = new MobileAdsContext();
    }

    private final mn0 versionProvider;
    private final ClientServices clientServices;
    private final String sdkVersion;
    private final ao0 clientConfig;
    private final Random random;

    protected MobileAdsContext() {
        mn0 versionProvider = new mn0();
        ClientServices clientServices = new ClientServices(new l1_2(),
                new j1_2(),
                new i1_2(),
                new x40(),
                new yj0(),
                new bg0(),
                new y40());
        // Captured once at construction and never changed afterwards.
        String sdkVersion = mn0.zzd();
        // Arguments are passed to ao0 as they stand; only its own code gives their meaning.
        ao0 clientConfig = new ao0(0, 223712000, true, false, false);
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

    public static mn0 getVersionProvider() {
        return instance.versionProvider;
    }

    public static ao0 getClientConfig() {
        return instance.clientConfig;
    }

    public static String getSdkVersion() {
        return instance.sdkVersion;
    }

    /**
     * One shared Random for all callers; java.util.Random is thread-safe but contended under
     * concurrent use.
     */
    public static Random getRandom() {
        return instance.random;
    }
}
