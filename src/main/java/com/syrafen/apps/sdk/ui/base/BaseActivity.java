/*
 * Base activity for the app's screens. It stays registered with the EventBus for its lifetime,
 * stacks fragments over one container, and manages the loading view, interstitial ads and
 * connectivity callbacks. initInterstitialAds preloads an interstitial, and onAdQueryClickEvent
 * counts AdQueryClickEvent posts, shows the ad at the threshold and requests the next one.
 * initInternetListener registers a default network callback, which onDestroy removes.
 */
package com.syrafen.apps.sdk.ui.base;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.syrafen.apps.aiapp.BuildConfig;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.constants.Constants;
import com.syrafen.apps.sdk.helpers.clickchecker.SofaClickJobScheduler;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.storage.AdQueryClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {

    /**
     * null while no ad is loaded or just after one was shown. It also keeps initInterstitialAds
     * from starting a second load.
     */
    private InterstitialAd interstitialAd;
    /**
     * Back events since the last interstitial; it is reset each time one is shown.
     */
    private int backTouches = 0;
    /**
     * After the first showing, the threshold switches from ads_interstitial_delta_1 to
     * ads_interstitial_delta_2.
     */
    private boolean interstitialShown = false;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @Subscribe method below receive AdQueryClickEvent. onDestroy
        // unregisters so the bus stops holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (networkCallback != null)
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    /**
     * Adds the fragment over R.id.container; the tag is also its back stack name.
     */
    public void addFragmentWithTag(Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the add go through even after onSaveInstanceState. The
        // change may then be lost if the state is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    public void closeDrawer() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    public void showToast(String text) {
        // Shows the toast only in debug builds; release builds show nothing here.
        if (BuildConfig.DEBUG) showToastRelease(text);
    }

    public void showToastRelease(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Calls onInternetConnectedCallback now when a network is up, and again each time one comes up.
     */
    public void initInternetListener() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives only the current state; the callback registered below covers
        // later connections.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            onInternetConnectedCallback();
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // onAvailable is called off the main thread, so the hook is posted to the UI
                // thread.
                runOnUiThread(() -> onInternetConnectedCallback());
            }
        };
        cm.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Hook for subclasses, run on the main thread when the internet is reachable.
     */
    public void onInternetConnectedCallback() {
    }

    /**
     * Loads an interstitial when the server enables them; AdQueryClickEvent shows it.
     */
    public void initInterstitialAds() {
        if (GlobalSingleton.interstitial_ads_enabled == 0 || interstitialAd != null) return;
        Bundle extras = new Bundle();
        // npa defaults to "1", which asks for non-personalized ads until another value is stored.
        extras.putString("npa", GlobalSingleton.getStringPersistant("npa", this, "1"));
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        InterstitialAd.load(this, Constants.getInterstitial(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Back presses are counted; the first interstitial comes after ads_interstitial_delta_1
     * presses, the next ones every ads_interstitial_delta_2, never more often than
     * DELTA_TOUCHES_ADS.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdQueryClickEvent(AdQueryClickEvent event) {
        if (GlobalSingleton.interstitial_ads_enabled == 0 || GlobalSingleton.banner_ads_disabled) return;
        backTouches++;
        int delta = interstitialShown ? GlobalSingleton.ads_interstitial_delta_2 : GlobalSingleton.ads_interstitial_delta_1;
        // Example: with delta_1 at 3 and DELTA_TOUCHES_ADS at 5, the first ad shows on the fifth
        // event. If no ad has loaded yet, the count keeps growing, and the ad shows on the first
        // event after it loads.
        if (backTouches >= Math.max(delta, Constants.DELTA_TOUCHES_ADS) && interstitialAd != null) {
            backTouches = 0;
            interstitialShown = true;
            interstitialAd.show(this);
            // An interstitial is shown once, so it is dropped before a new one is requested.
            // Without clearing it, initInterstitialAds would return early.
            interstitialAd = null;
            initInterstitialAds();
        }
    }

    public void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        startActivity(Intent.createChooser(intent, "Share app"));
    }

    /**
     * The "app=sofa" banner action: schedules the click checker job.
     */
    public void sofaClick() {
        SofaClickJobScheduler.scheduleJob(this);
    }
}
