/*
 * Hosts the main screen: a navigation drawer, a banner ad and a stack of fragments added into one
 * container. Back presses go first to the open drawer, then to the top fragment's listener, then
 * to fragment removal and finally to a double-press exit. onCreate reads a Kind extra or a dynamic
 * link to choose the first fragments, some of them added later from a 500 ms polling timer. Play
 * Billing purchases are consumed and then recorded on the server, and a stored remove-ad flag is
 * checked by playAd, showAd and the drawer menu. Other methods make HTTP calls for candy, invites,
 * shared cards, tokens, online status and version checks, and keep daily ad-reward and battle
 * counters in Preferences.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.raldarix.ahadic2.login.LoginActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import app.base.AskFragment;
import app.base.HomeFragment;
import app.base.MyWordFragment;
import app.base.NotifyFragment;
import app.model.VocabDbHelper;
import app.util.BackNavigationListener;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.LevelIcons;
import app.util.Preferences;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BackNavigationListener {

    public VocabDbHelper mDbHelper;

    private NavigationView navigationView;
    private View headerView;
    private DrawerLayout drawerLayout;
    /**
     * Receives back presses before any fragment is removed; AddFragment sets it to each new
     * fragment, and RemoveFragment and RemoveAllFragment reset it to whatever is then on top.
     */
    private BackNavigationListener childBackListener;

    private AdView adView;
    private ProgressDialog progressDialog;
    private UserSession user;
    private Preferences prefs;

    /**
     * Static flag set true in onResume and false in onPause, readable by other classes without an
     * instance.
     */
    public static boolean IsFront = false;
    /**
     * Static handle to the live instance, set in onCreate and cleared in finish; the HTTP
     * callbacks test it for null so they skip their work once the activity has finished.
     */
    public static MainActivity activity;
    
    private BillingClient billingClient;

    /**
     * Package-visible so NotifyTimerTask can cancel it; it is only created when the launch intent
     * carries a Kind extra other than CLIPBOARD.
     */
    Timer timer;
    /**
     * Non-null only after a launch with Kind CLIPBOARD; playAd and showAd then keep the banner
     * hidden, and onCreate shows the close button.
     */
    private String clipboardWord;

    /**
     * True for two seconds after a back press that found nothing to remove; a second press in that
     * window finishes the activity.
     */
    private boolean backPressedOnce = false;

    /**
     * Consumes each purchase reported with an OK result; any other response code, such as a user
     * cancel, and a null list are ignored.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    consumePurchase(purchase);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before Preferences, UserSession and the other helpers are built, because they
        // receive this static field as their context.
        activity = this;

        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        // Both callbacks are empty, so neither the setup result nor a disconnect is recorded;
        // purchase and consumePurchase use the client as it stands.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        prefs = new Preferences(activity);
        user = new UserSession(activity);
        mDbHelper = new VocabDbHelper(this);

        checkAppVersion();

        // 클립보드사전 기능 활성화
        boolean popdic = prefs.getBoolean("Clipboard");
        boolean lockScreen = prefs.getBoolean("LockScreen", false);

        // Opens the splash screen when a background feature is switched on but its service is not
        // running. Because && binds tighter than ||, this reads as (clipboard on, and overlay
        // permission granted or the device is below M, and PopDicService not running) or (lock
        // screen on and LockScreenService not running).
        if((popdic && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))) && !isServiceRunning(PopDicService.class)
                || (lockScreen && !isServiceRunning(LockScreenService.class))) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }

        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);

        // 왼쪽 메뉴 버튼
        navigationView = findViewById(R.id.nav_view);
        // The item listener is only attached when the layout contains a drawer.
        if (drawerLayout != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
        headerView = navigationView.getHeaderView(0);

        // 광고
        initAd();

        if (user.isLogin()) {
            setLoginView();
        } else {
            setLogoutView();
        }

        Intent intent = getIntent();
        String Kind = intent.getStringExtra("Kind");

        // Kind chooses the first screen; when the extra is absent, the else branch adds the home
        // fragment at once.
        if (Kind != null) {
            switch (Kind) {
                case "CLIPBOARD":
                    // The word is passed to the home fragment and kept in the field that later
                    // hides ads and shows the close button.
                    clipboardWord = intent.getStringExtra("ClipboardWord");

                    Fragment fragment = HomeFragment.newInstance(clipboardWord);
                    AddFragment(fragment, R.id.container);
                    break;
                case "SETTING":
                    final Intent settingIntent = new Intent(this, SettingActivity.class);
                    settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Polls every 500 ms after a first delay of 500 ms. The first tick that finds
                    // HomeFragment.fragment null cancels the timer, posts the home fragment to the
                    // UI thread and starts the settings screen from the timer thread.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(HomeFragment.fragment == null) {
                                try {
                                    timer.cancel();
                                    Thread.interrupted();
                                } catch(Exception e) {}

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddFragment(HomeFragment.newInstance(), R.id.container);
                                    }
                                });
                                startActivity(settingIntent);
                            }
                        }
                    }, 500, 500);

                    break;
                case "LEVEL":
                    // Same polling as SETTING, but only the home fragment is added.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(HomeFragment.fragment == null) {
                                try {
                                    timer.cancel();
                                    Thread.interrupted();
                                } catch(Exception e) {}

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddFragment(HomeFragment.newInstance(), R.id.container);
                                    }
                                });
                            }
                        }
                    }, 500, 500);
                    break;
                case "BATTLE":
                    // The battle ids and Case 8 are copied into the dialog intent before the timer
                    // starts, so the dialog opens on the same tick that posts the home fragment.
                    final String BtNo = intent.getStringExtra("BtNo");
                    final String MemNo = intent.getStringExtra("MemNo");
                    final String OppNo = intent.getStringExtra("OppNo");
                    final Intent battleIntent = new Intent(this, BattleDialogActivity.class);
                    battleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    battleIntent.putExtra("Case", 8);
                    battleIntent.putExtra("BtNo", BtNo);
                    battleIntent.putExtra("MemNo", MemNo);
                    battleIntent.putExtra("OppNo", OppNo);

                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if(HomeFragment.fragment == null) {
                                try {
                                    timer.cancel();
                                    Thread.interrupted();
                                } catch(Exception e) {}

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddFragment(HomeFragment.newInstance(), R.id.container);
                                    }
                                });
                                startActivity(battleIntent);
                            }
                        }
                    }, 500, 500);
                    break;
                case "NOTIFY":
                    // Defaults to -1 when the extra is missing; NotifyTimerTask polls in the same
                    // way and then stacks the notification list on top of home.
                    final int wordCnt = intent.getIntExtra("WordCnt", -1);

                    timer = new Timer();
                    timer.schedule(new NotifyTimerTask(this, wordCnt), 500, 500);
                    break;
                default:
                    // Any other Kind polls the same way, then calls user.sync() on the timer
                    // thread after posting the home fragment.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (HomeFragment.fragment == null) {
                                try {
                                    timer.cancel();
                                    Thread.interrupted();
                                } catch (Exception e) {
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddFragment(HomeFragment.newInstance(), R.id.container);
                                    }
                                });

                                user.sync();
                            }
                        }
                    }, 500, 500);
            }
        } else {
            AddFragment(HomeFragment.newInstance(), R.id.container);
        }

        // Because onCreate runs on the main thread, runOnUiThread runs playAd immediately instead
        // of queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playAd();
            }
        });

        // The profile picture opens login when the user is signed out and settings when signed in;
        // in both cases the drawer closes.
        headerView.findViewById(R.id.civ_drawer_profile).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (!user.isLogin()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    startActivity(new Intent(activity, SettingActivity.class));
                }

                overridePendingTransition(R.anim.leftin, R.anim.leftout);

                drawerLayout.closeDrawers();
            }
        });

        headerView.findViewById(R.id.layout_candy).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                startActivity(new Intent(activity, CandyChargeActivity.class));

                overridePendingTransition(R.anim.leftin, R.anim.leftout);

                drawerLayout.closeDrawers();
            }
        });

        // Only a clipboard launch shows the close button, and it finishes the activity instead of
        // navigating.
        if (clipboardWord != null) {
            findViewById(R.id.layout_close).setVisibility(View.VISIBLE);

            findViewById(R.id.btn_close).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    finish();
                }
            });
        }
        intent.getData();
        // Checks the launch intent for a dynamic link; the result arrives asynchronously through
        // the listeners.
        handleDynamicLink();
    }

    /**
     * Acts only when the last path segment is sharemycard, compared in lower case; its McNo query
     * value opens MyWordFragment with animation. Other segments, a null result and failures are
     * ignored.
     */
    private void handleDynamicLink() {
        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();

        dynamicLinks.getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            String Kind = deepLink.getLastPathSegment().toLowerCase();

                            switch (Kind) {
                                case "sharemycard":
                                    String McNo = deepLink.getQueryParameter("McNo");
                                    Fragment fragment = MyWordFragment.newInstance(McNo);
                                    AddFragment(fragment, R.id.container, true);
                                    break;
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Compares the class name with each entry returned by ActivityManager.getRunningServices and
     * returns true on the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }

        return false;
    }

    /**
     * Adds the fragment without animation.
     */
    public void AddFragment(Fragment fragment, int container) {
        AddFragment(fragment, container, false);
    }

    /**
     * Adds rather than replaces, so earlier fragments stay underneath and back presses remove them
     * one at a time. The synchronous commit lets GetTopFragment see the new fragment immediately.
     */
    public void AddFragment(Fragment fragment, int container, boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (animation) {
            transaction.setCustomAnimations(R.anim.fragment_rightin, R.anim.fragment_leftout, R.anim.fragment_leftin, R.anim.fragment_rightout);
        }

        transaction.add(container, fragment).commitNowAllowingStateLoss();

        // Every fragment passed in must implement BackNavigationListener; otherwise this cast
        // throws ClassCastException after the fragment has already been added.
        setChildBackListener((BackNavigationListener) fragment);

        // close the drawer
        if(drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void setChildBackListener(BackNavigationListener childBackListener) {
        this.childBackListener = childBackListener;
    }

    public Fragment GetTopFragment() {
        return GetTopFragment(1);
    }

    /**
     * Returns the n-th BackNavigationListener fragment counting down from the top (n = 1 is the
     * top), skipping other fragments, or null when there are fewer than n. Example: with [Home, X,
     * A], where X is not a listener, n = 2 skips X and returns Home.
     */
    public Fragment GetTopFragment(int n) {
        Fragment fragment = null;

        int j = 1;
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null) {
            int size = fragments.size();
            for (int i = size-1; i >= 0; i--) {
                if (fragments.get(i) instanceof BackNavigationListener) {
                    if (j == n) {
                        fragment = fragments.get(i);
                        break;
                    }
                    j++;
                }
            }
        }

        return fragment;
    }

    /**
     * Walks from the top down and removes each listener fragment except HomeFragment, each with
     * its own synchronous commit, then hands back presses to the static HomeFragment.fragment.
     */
    public void RemoveAllFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size()-1; i >= 0; i--) {
                if(fragments.get(i) instanceof BackNavigationListener && !(fragments.get(i) instanceof HomeFragment)) {
                    fragmentManager.beginTransaction().remove(fragments.get(i)).commitNowAllowingStateLoss();
                }
            }
        }

        setChildBackListener(HomeFragment.fragment);
    }

    /**
     * Removes the top listener fragment unless it is HomeFragment, then points back handling at
     * the new top if there is one. Returns false when nothing was removed, which onBackPressed
     * treats as the cue for the double-press exit.
     */
    public boolean RemoveFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0
                && (GetTopFragment() instanceof BackNavigationListener)
                && !(GetTopFragment() instanceof HomeFragment)) {
            fragmentManager.beginTransaction().remove(GetTopFragment()).commitNowAllowingStateLoss();

            if(GetTopFragment() != null) {
                setChildBackListener((BackNavigationListener) GetTopFragment());
            }
            return true;
        }
        return false;
    }

    /**
     * Waits on get() for the member's candy count from the server (the task's timeout is set to
     * 5000) and returns true only if the count covers useCandy. Example: candy 3 and useCandy 5
     * give 3 - 5 = -2, so the result is false. A null response or an interrupted or failed task
     * also returns false.
     */
    public boolean enableCandy(int useCandy) {
        try {
            String result = (String) new HttpTask()
                    .setContext(activity)
                    .setTimeout(5000)
                    .execute("https://www.wordapp.example:441/Member/MemberCandyView.asp?MemNo=" + user.getMemNo()).get();
            if (result == null) {
                return false;
            }
            JsonObject response = new JsonParser().parse(result).getAsJsonObject();

            int candy = response.get("Candy").getAsInt();

            if(candy - useCandy >= 0) return true;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Clearing the static handle before finishing makes pending callbacks that check
     * MainActivity.activity skip their work.
     */
    @Override
    public void finish() {
        activity = null;
        super.finish();
    }

    public Long getAdDate() {
        return prefs.getLong("AdDate");
    }

    /**
     * The count is kept per calendar day: if the stored date is not today's yyyy-MM-dd string, 0
     * is returned and the stored values are left unchanged.
     */
    public int getAdRewardCnt() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String AdRewardDate = prefs.getString("AdRewardDate");
        int AdRewardCnt = prefs.getInt("AdRewardCnt");

        if(!today.equals(AdRewardDate)){
            AdRewardCnt = 0;
        } else {
            AdRewardCnt = prefs.getInt("AdRewardCnt");
        }

        return AdRewardCnt;
    }

    /**
     * Returns 1 when nothing has been stored yet.
     */
    public int getBattleCnt() {
        return prefs.getInt("BattleCnt", 1);
    }

    public String getMemEmail() {
        return prefs.getString("MemEmail");
    }

    /**
     * Clears this activity's fragment stack down to home, then asks the home fragment to clear its
     * own; HomeFragment.fragment must be non-null at this point.
     */
    public void goHome() {
        RemoveAllFragment();
        HomeFragment.fragment.RemoveAllFragment();
    }

    /**
     * Sends only the first product id of the purchase to the server, together with the order id
     * and token. On success it logs a non-fatal Crashlytics entry naming the product and calls
     * user.sync().
     */
    void saveBillingRecord(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();

        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                boolean success = (boolean) args[0];

                if (success && MainActivity.activity != null) {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(String.format("결제성공 - ProductId : %s", productId)));

                    user.sync();
                }
            }
        }).setContext(activity)
                .execute("https://www.wordapp.example:441/Billing/BillingInsert.asp?MemNo=" + user.getMemNo()
                        + "&ProductId=" + productId + "&OrderId=" + orderId + "&PurchaseToken=" + purchaseToken);
    }

    public void hideAd() {
        findViewById(R.id.layout_ad).setVisibility(View.GONE);
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    /**
     * Does nothing when no dialog has been created or the dialog is no longer showing; only the
     * most recently created dialog can be dismissed.
     */
    public void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Consumes the purchase so the same product can be bought again, and records it on the server
     * only after consumption returns OK; a failed consume records nothing.
     */
    void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String outToken) {
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    saveBillingRecord(purchase);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Marks every ad request as child-directed with a maximum rating of G before initialising the
     * ads SDK, then keeps the banner view for playAd; the initialisation callback is empty.
     */
    public void initAd() {
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        MobileAds.setRequestConfiguration(builder.build());

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
    }

    public void initFullAd() {
    }

    public void initVideoAd() {
    }

    /**
     * Signed-in users get a tracked link: a progress dialog appears, an invite record is
     * requested, and then InviteCallback and ShareLinkCallback produce a short link. Signed-out
     * users share the store page link directly, with no dialog.
     */
    public void invite(Activity activity) {
        if(user.isLogin()) {
            showProgressDialog(activity);

            new HttpTask(new InviteCallback(this, activity))
                    .setContext(activity)
                    .execute("https://www.wordapp.example:441/Member/MemberInviteInsert.asp?MemNo=" + user.getMemNo());
        } else {
            String link = "https://play.google.com/store/apps/details?id=com.raldarix.ahadic2";

            shareLink(Uri.parse(link));
        }
    }

    /**
     * Static entry point that lets the callback classes in this package reach the private
     * shareLink.
     */
    static void sendShareLink(MainActivity mainActivity, Uri link) {
        mainActivity.shareLink(link);
    }

    /**
     * Wraps the link in a plain-text ACTION_SEND intent and shows a chooser, which is started with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void shareLink(Uri link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "스마트단어-영어의 고수들이 사용하는 영어 어플리케이션");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "쏙쏙 암기되는 영어단어 암기 알고리즘을 경험해보세요\n\n" + link);

        Intent shareIntent = Intent.createChooser(sendIntent, "친구초대하기");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(shareIntent);
    }

    /**
     * True only when the stored string is Y; a missing value defaults to N.
     */
    public boolean isBillingRemoveAd() {
        String billingRemoveAd = prefs.getString("BillingRemoveAd", "N");

        if (billingRemoveAd.equals("Y")) return true;
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    /**
     * Order of handling: an open drawer is closed first; otherwise a registered child listener
     * takes the press; otherwise the top fragment is removed; and when nothing can be removed, the
     * double-press exit applies.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (childBackListener != null) {
                childBackListener.onBack();
            } else {
                boolean result = RemoveFragment();

                if (result == false) {
                    if (backPressedOnce) {
                        ToastUtil.Cancel();

                        finish();
                    } else {
                        // Resets the flag after 2000 ms on a separate timer thread, so the second
                        // press must come within two seconds to exit.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                backPressedOnce = false;
                            }
                        }, 2000);

                        backPressedOnce = true;

                        ToastUtil.Show(getApplicationContext(), "뒤로버튼을 한번 더 누르시면 종료됩니다");
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }

        // timer is null unless a Kind extra was present, and the catch absorbs the
        // NullPointerException that follows.
        try {
            timer.cancel();
            Thread.interrupted();
        } catch(Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Frees Glide's in-memory image cache; onTrimMemory passes the trim level on to Glide in the
     * same way.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Glide.get(this).clearMemory();
    }
    /**
     * Each branch acts, and then the drawer is closed and true is returned for every item,
     * including ids that match no case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.item_remove_ad:
                purchase("billing_remove_ad", activity);
                break;
            case R.id.item_notify_list:
                // The notification list needs a login; otherwise a confirm dialog offers to open
                // the login screen.
                if (user.isLogin()) {
                    AddFragment(NotifyFragment.newInstance(), R.id.container);
                } else {
                    new ConfirmDialog(activity)
                            .setMessage(getString(R.string.str_login_confirm_msg))
                            .setYes(new Callback() {
                                @Override
                                public void done(Object... args) {
                                    startActivity(new Intent(activity, LoginActivity.class));

                                    overridePendingTransition(R.anim.leftin, R.anim.leftout);
                                }
                            })
                            .confirm();
                }
                break;
            case R.id.item_home:
                goHome();
                break;
            case R.id.item_ask:
                AddFragment(AskFragment.newInstance(), R.id.container, true);
                break;
            case R.id.item_estimate:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.raldarix.ahadic2"));
                startActivity(intent);
                break;
            case R.id.item_share:
                invite(activity);
                break;
            case R.id.item_setting:
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.leftin, R.anim.leftout);
                break;
            case R.id.item_login:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.leftin, R.anim.leftout);
                break;
        }

        // close drawer when item is tapped
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * IsFront becomes false before the offline report is sent; onResume mirrors this with true and
     * Y.
     */
    @Override
    public void onPause() {
        IsFront = false;
        updateOnlineStatus("N");
        super.onPause();
    }

    @Override
    public void onResume() {
        IsFront = true;
        updateOnlineStatus("Y");

        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Requests a banner only when remove-ad has not been bought and this is not a clipboard
     * launch. The containers become visible only once onAdLoaded fires; otherwise they are hidden
     * at once.
     */
    public void playAd() {
        Bundle extras = new Bundle();
        if (!isBillingRemoveAd() && clipboardWord == null) {
            // Repeats the G rating as an AdMob network extra, alongside the global request
            // configuration set in initAd.
            extras.putString("max_ad_content_rating", "G");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.layout_ad).setVisibility(View.GONE);
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    public void playVideoAd() {
    }
    /**
     * Queries details for the single in-app product id, then launches the billing flow with every
     * ProductDetails returned; the outcome arrives in purchaseListener, which consumes the
     * purchase and records it.
     */
    public void purchase(String productId, final Activity activity) {
        List<String> skuList = Arrays.asList(productId);
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String sku : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull List<ProductDetails> productDetailsList) {
                        // process returned productDetailsList

                        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                        for (ProductDetails productDetails : productDetailsList) {
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build());
                        }

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                }
        );
    }

    /**
     * Stores the current time in epoch milliseconds, which getAdDate reads back.
     */
    public void setAdDate() {
        prefs.putLong("AdDate", System.currentTimeMillis());
    }

    /**
     * The first call on a new day stores today's date and a count of 1; later calls that day
     * increment the count, for example from 2 to 3.
     */
    public void setAdRewardCnt() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String AdRewardDate = prefs.getString("AdRewardDate");
        int AdRewardCnt = prefs.getInt("AdRewardCnt");

        if(!today.equals(AdRewardDate)){
            prefs.putString("AdRewardDate", today);
            prefs.putInt("AdRewardCnt", 1);
        } else {
            prefs.putInt("AdRewardCnt", ++AdRewardCnt);
        }
    }

    /**
     * Starts from the same default of 1 that getBattleCnt uses, so the first call stores 2.
     */
    public void setBattleCnt() {
        int battleCnt = prefs.getInt("BattleCnt", 1);

        battleCnt++;
        prefs.putInt("BattleCnt", battleCnt);
    }

    public void setLoginView() {
        Menu menu = navigationView.getMenu();

        menu.findItem(R.id.item_login).setVisible(false);

        boolean billingRemoveAd = isBillingRemoveAd();
        MenuItem itemRemoveAd = menu.findItem(R.id.item_remove_ad);
        // The remove-ad item is offered only while that purchase has not been made.
        if(!billingRemoveAd) {
            itemRemoveAd.setVisible(true);
        } else {
            itemRemoveAd.setVisible(false);
        }

        String profile = user.getProfile();

        // A stored profile name is loaded from the server's profile path, with the default picture
        // shown if loading fails; an empty name uses the default picture directly.
        if (!profile.isEmpty()) {
            String url = "https://www.wordapp.example:441/member/profile/"+ profile;

            RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                    .load(url)
                    .error(R.drawable.img_profile_default);

            ImageView civProfile = headerView.findViewById(R.id.civ_drawer_profile);
            requestBuilder.into(civProfile);
        } else {
            ((ImageView)headerView.findViewById(R.id.civ_drawer_profile))
                    .setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
        }

        ((ImageView)headerView.findViewById(R.id.iv_level))
                .setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(prefs.getInt("Level", 1))));
        headerView.findViewById(R.id.iv_level).setVisibility(View.VISIBLE);

        TextView memNick = headerView.findViewById(R.id.et_mem_nick);
        memNick.setText(prefs.getString("MemNick"));

        TextView tvPoint = headerView.findViewById(R.id.tv_point);
        // Point and Rank are stored as strings and parsed, while Candy is stored as an int. The
        // grouping pattern turns 1234567 into 1,234,567, and a non-numeric Point or Rank throws
        // NumberFormatException.
        tvPoint.setText(String.format("포인트 - %s점", new DecimalFormat("#,###,###").format(Integer.parseInt(prefs.getString("Point", "0")))));
        headerView.findViewById(R.id.tv_point).setVisibility(View.VISIBLE);

        TextView tvCandy = headerView.findViewById(R.id.tv_candy);
        tvCandy.setText(String.format("캔디 - %s개", new DecimalFormat("#,###,###").format(prefs.getInt("Candy"))));
        headerView.findViewById(R.id.layout_candy).setVisibility(View.VISIBLE);

        TextView tvRank = headerView.findViewById(R.id.tv_rank);
        tvRank.setText(String.format("순위 - %s위", new DecimalFormat("#,###,###").format(Integer.parseInt(prefs.getString("Rank", "0")))));
        headerView.findViewById(R.id.tv_rank).setVisibility(View.VISIBLE);

        int winCnt = prefs.getInt("WinCnt");
        int loseCnt = prefs.getInt("LoseCnt");
        String record = "";

        // Wins and losses appear together only when both are above zero. Win 3 and lose 0 shows
        // only the wins part; 0 and 0 leaves the record view untouched.
        if (winCnt > 0 && loseCnt > 0) {
            record = String.format("배틀 - %s승 %s패"
                    , new DecimalFormat("#,###,###").format(winCnt)
                    , new DecimalFormat("#,###,###").format(loseCnt));
        } else if (winCnt > 0) {
            record = String.format("배틀 - %s승"
                    , new DecimalFormat("#,###,###").format(winCnt));
        } else if (loseCnt > 0) {
            record = String.format("배틀 - %s패"
                    , new DecimalFormat("#,###,###").format(loseCnt));
        }

        if (!record.isEmpty()) {
            TextView tvBattleRecord = headerView.findViewById(R.id.tv_battle_record);
            tvBattleRecord.setText(record);
            headerView.findViewById(R.id.tv_battle_record).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the header to the signed-out state and hides the remove-ad item; the nickname prompt
     * is posted through runOnUiThread while the rest runs directly.
     */
    public void setLogoutView() {
        Menu menu = navigationView.getMenu();

        ((ImageView)headerView.findViewById(R.id.civ_drawer_profile))
                .setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));

        headerView.findViewById(R.id.iv_level).setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView memNick = headerView.findViewById(R.id.et_mem_nick);
                memNick.setText("로그인하세요");
            }
        });

        headerView.findViewById(R.id.tv_point).setVisibility(View.GONE);
        headerView.findViewById(R.id.layout_candy).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_rank).setVisibility(View.GONE);
        headerView.findViewById(R.id.tv_battle_record).setVisibility(View.GONE);
        menu.findItem(R.id.item_remove_ad).setVisible(false);
    }

    /**
     * Asks the server for a short link to card mcNo and shares it through a chooser; the progress
     * dialog is hidden on both outcomes while the activity is alive.
     */
    public void shareMyCard(String mcNo) {
        showProgressDialog(activity);

        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                boolean success = (boolean) args[0];

                if (success && MainActivity.activity != null) {
                    hideProgressDialog();

                    JsonObject response = new JsonParser().parse((String) args[1]).getAsJsonObject();
                    String link = response.get("shortLink").getAsString();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "친구가 영어 단어장을 공유했어요");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "쏙쏙 암기되는 영어단어 암기 알고리즘을 경험해보세요\n\n" + link);

                    Intent shareIntent = Intent.createChooser(sendIntent, "단어장공유하기");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(shareIntent);
                } else if (MainActivity.activity != null) {
                    hideProgressDialog();
                }
            }
        }).setContext(activity)
                .execute("https://www.wordapp.example:441/DeepLink/ShortLinkShareMyCard.asp?McNo=" + mcNo + "&MemNo=" + user.getMemNo());
    }

    /**
     * Only makes the containers visible; unlike playAd it loads no ad and never hides them.
     */
    public void showAd() {
        if (!isBillingRemoveAd() && clipboardWord == null) {
            findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call creates a new dialog and replaces the field, so hideProgressDialog reaches only
     * the latest one. Neither touch nor back can cancel it, so each request path must end with
     * hideProgressDialog.
     */
    public void showProgressDialog(Activity activity) {
        progressDialog = new ProgressDialog(activity);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show() so that the custom layout replaces the content the dialog installs when
        // it is first shown.
        progressDialog.setContentView(R.layout.progress);
    }

    /**
     * Sends newToken only when a token is already stored, it differs from newToken, and a member
     * number exists. The Handler on the main looper starts the request from the main thread
     * whichever thread calls this method; the stored token is not updated here and the response is
     * ignored.
     */
    public void syncToken(final String newToken) {
        final String memNo = user.getMemNo();
        final String token = user.getToken();

        if(!token.equals("") && !token.equals(newToken) && !memNo.equals("")) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    new HttpTask(new app.util.Callback() {
                        @Override
                        public void done(Object... args) {
                        }
                    }).setContext(activity)
                            .execute("https://www.wordapp.example:441/Member/MemberTokenUpdate.asp?MemNo=" + memNo + "&Token=" + newToken);
                }
            }.sendEmptyMessage(0);
        }
    }

    /**
     * A report with no retries and no context, sent only when signed in; the response is ignored.
     */
    private void updateOnlineStatus(String IsOnline) {
        if(user.isLogin()) {
            new HttpTask(new Callback() {
                @Override
                public void done(Object... args) {
                }
            }).setRetryCnt(0)
                    .execute("https://www.wordapp.example:441/Member/MemberOnlineUpdate.asp?MemNo=" + user.getMemNo() + "&IsOnline=" + IsOnline);
        }
    }

    /**
     * Fetches the latest version string once with no retries, strips newlines and surrounding
     * spaces, and compares it with the installed versionName.
     */
    private void checkAppVersion() {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                boolean success = (boolean) args[0];

                if(success && activity != null) {
                    try {
                        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                        // Compared part by part as numbers (the longer number is the bigger), so
                        // 1.10 is newer than 1.9.
                        String[] latest = args[1].toString().replace("\n", "").trim().split("\\."), installed = version.split("\\.");
                        int newer = 0;
                        for (int i = 0; newer == 0 && i < Math.min(latest.length, installed.length); i++) {
                            newer = latest[i].length() != installed[i].length() ? latest[i].length() - installed[i].length() : latest[i].compareTo(installed[i]);
                        }
                        // Prompts when some part is newer, or when all shared parts match and the
                        // server's version has more parts. 1.2.1 against 1.2 prompts; 1.3 against
                        // 1.12 does not, because the lengths give 1 - 2 = -1. Both buttons finish
                        // the activity.
                        if(newer > 0 || newer == 0 && latest.length > installed.length) {
                            new ConfirmDialog(activity)
                                    .setTitle("업데이트")
                                    .setMessage("새로운 <b>업데이트</b>가 있습니다.<br>지금 바로 업데이트 가능합니다.")
                                    .isHtml(true)
                                    .setYes("업데이트", new Callback() {
                                        @Override
                                        public void done(Object... args) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://play.google.com/store/apps/details?id=com.raldarix.ahadic2"));
                                            startActivity(intent);

                                            finish();
                                        }
                                    }).setNo(new Callback() {
                                @Override
                                public void done(Object... args) {
                                    finish();
                                }
                            }).confirm();
                        }
                    } catch(PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setRetryCnt(0)
                .setContext(activity)
                .execute("https://www.wordapp.example:441/Version.asp");
    }

    /**
     * Sends the candy change and the title, passed through TextUtil.Encode, for the current
     * member, then calls user.sync() on success.
     */
    public void updateCandy(final int Candy, final String Title) {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                boolean success = (boolean) args[0];

                if(success && activity != null) {
                    user.sync();
                }
            }
        }).setContext(activity)
                .execute("https://www.wordapp.example:441/Member/MemberCandyUpdate.asp?MemNo=" + user.getMemNo() + "&Candy=" + Candy + "&Title=" + TextUtil.Encode(Title));
    }
}
