/*
 * Runs the main screen: it builds the side drawer, waits for ad consent and an internet
 * connection, and makes sure a user id and settings exist before it downloads the day's games.
 * Each network step is a Volley request whose success callback starts the next step: create a user
 * id, fetch the settings, then fetch the games. A failure calls downloadFailed. The games response
 * fills shared flags in GlobalSingleton and stores nomenclator, syndicate and smart-banner data.
 * It then groups the games by league and passes sorted lists to a MainGamesFragment. Handlers on
 * the main thread react to EventBus events for date changes, menu refreshes, and the bet-generator
 * and ticket screens.
 */
package com.syrafen.apps.aiapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.syrafen.apps.aiapp.storage.Probability;
import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.ShortLeague;
import com.syrafen.apps.aiapp.storage.events.BetGenTicketDetailsFragment;
import com.syrafen.apps.aiapp.storage.events.GamesDateChagedEvent;
import com.syrafen.apps.aiapp.storage.events.OnBackPressedEvent;
import com.syrafen.apps.aiapp.storage.events.ShowBetGenEvent;
import com.syrafen.apps.aiapp.storage.events.ShowTicketWithGamesEvent;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.aiapp.ui.AppSettingsFragment;
import com.syrafen.apps.aiapp.ui.BetGeneratorFragment;
import com.syrafen.apps.aiapp.ui.HideBetGenEvent;
import com.syrafen.apps.aiapp.ui.MainGamesFragment;
import com.syrafen.apps.aiapp.ui.MyTicketsFragment;
import com.syrafen.apps.aiapp.ui.TextFragment;
import com.syrafen.apps.aiapp.ui.account.LoginSignupFragment;
import com.syrafen.apps.aiapp.ui.account.MyAccountFragment;
import com.syrafen.apps.aiapp.ui.account.content.VIPContentFragment;
import com.syrafen.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.syrafen.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.syrafen.apps.sdk.PurchaseChecker;
import com.syrafen.apps.sdk.backup.RemoteTransaction;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AdsConsentWrapper;
import com.syrafen.apps.sdk.helpers.AppUpdateHelper;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.helpers.NotificationHandler;
import com.syrafen.apps.sdk.helpers.ratehandler.RateWrapper;
import com.syrafen.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.storage.AdQueryClickEvent;
import com.syrafen.apps.sdk.sy.SyndicateWrapper;
import com.syrafen.apps.sdk.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Filled on first use by getLogin_txt_user, so the view lookup runs only once.
     */
    TextView login_txt_user;
    /**
     * Set to true by the checker's start callback and back to false by its finish callback. While
     * it is true, checkTransactions starts no new check.
     */
    private Boolean isCheckingTransactions = false;
    /**
     * Becomes true once the startup download chain has begun, so later connection callbacks do not
     * start it again. downloadFailed sets it back to false.
     */
    boolean downloaded = false;

    /**
     * checks the user's transactions in remote, unless a check is already running
     * */
    private void checkTransactions() {
        if (!isCheckingTransactions) {
            PurchaseChecker.checkAllTransactions(this, new PurchaseChecker.PHResponse() {
                @Override
                public void didStartChecking() {
                    isCheckingTransactions = true;
                }

                @Override
                public void didFinishChecking() {
                    isCheckingTransactions = false;
                }
            });
        }
    }

    /**
     * Each return to the foreground starts a transaction check. onBackPressed also starts one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkTransactions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the init calls below, because they all look up
        // views with findViewById.
        setContentView(R.layout.activity_main);
        // Set before the init calls, so the code that reaches the activity through GlobalSingleton
        // finds this instance.
        GlobalSingleton.activity = this;
        initAppContent();
        // initAppContent has already called initSideMenu, so this second call replaces each drawer
        // listener with an equivalent one.
        initSideMenu();
        initSyndicateSideMenuAction();
        RateWrapper.checkForRate(this);
        initLoginSideMenu();
    }

    private void initLoginSideMenu() {
        // Reading the login state here sets the first label and action. A MenuRefreshEvent runs
        // the same refresh again after the state changes.
        refreshLoginSideMenu();
    }

    private TextView getLogin_txt_user() {
        if (login_txt_user == null) {
            login_txt_user = findViewById(R.id.login_txt_user);
        }
        return login_txt_user;
    }

    /**
     * Chooses the drawer's login label and click target from the stored login state. Both branches
     * use the tag "menu_F_LOGIN", so clearFragmentsMenu removes whichever screen was opened.
     */
    private void refreshLoginSideMenu() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            getLogin_txt_user().setText("My Account");
            //login txt
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new MyAccountFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        } else {
            getLogin_txt_user().setText("LOGIN");
            //login txt
            findViewById(R.id.login_placeholder).setOnClickListener(view -> {
                clearFragmentsMenu();
                addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN");
                closeDrawer();
            });
        }
    }

    /**
     * The app icon in the drawer closes the drawer and shows the syndicate view inside the main
     * container.
     */
    private void initSyndicateSideMenuAction() {
        View.OnClickListener listener = view -> {
            closeDrawer();
            SyndicateWrapper.showSyndicate(R.id.container, this);
        };
        findViewById(R.id.app_icon).setOnClickListener(listener);
    }

    private void clearFragmentsMenu() {
        // getName returns null for an entry added without a name. The resulting exception is
        // caught here, which ends the walk for the entries still left.
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Walks from the newest entry down. Each name starting with "menu_" (in any case)
            // queues one asynchronous pop of that entry, with the screens opened above it.
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (fm.getBackStackEntryAt(i).getName().toLowerCase().startsWith("menu_")) {
                    fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    private void initSyndicate(JSONObject jSyndicate) {
        // Hands the raw "syndicate" object from the games response straight to the wrapper.
        SyndicateWrapper.onDownloadData(jSyndicate, this);
    }

    /**
     * resets the table prediction option to its default
     * */
    private void setTablePredictionToDefault() {
        // Reads the stored settings, changes only the prediction option, and writes the whole
        // object back as JSON.
        UserSettings USET = SharedPrefsHandler.getUserSettings(this);
        USET.prediction_option = UserSettings.PREDICTION_1_X_2;
        SharedPrefsHandler.saveUserSettings(USET.toJSON(), this);
    }

    private void initAppContent() {
        // GlobalSingleton is set up first. The consent callback below is the only path to
        // initInternetListener, so every download waits until consent is resolved.
        GlobalSingleton.init(this);
        //1. init ADS consent
        //1.1. when done -> initInternetListener()
        AdsConsentWrapper.initAdsConsent(this, "", () -> initInternetListener());
        initSideMenu();
        // Notification setup runs right away and does not wait for consent or a connection.
        NotificationHandler.init(this);
    }

    @Override
    public void onInternetConnectedCallback() {
        // download only on the first connection
        super.onInternetConnectedCallback();
        // The flag is set after startDownload, so later reconnects do not reload; a failed download
        // clears it again. Date changes reload through GamesDateChagedEvent instead.
        if (!downloaded) {
            startDownload();
            downloaded = true;
        }
    }

    /**
     * Wires each drawer entry. Most entries clear the menu fragments, open their target screen and
     * close the drawer. Each TextFragment gets its url and title before it is added.
     */
    private void initSideMenu() {
        //DATA ACCESS DISCLOSURE
        findViewById(R.id.menu_ad).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment textFragment = new TextFragment();
            // Uses the tag "MENU_TX". clearFragmentsMenu lowercases names, so this tag still
            // matches its "menu_" test.
            textFragment.url = "https://sports-tips.example/clients/app/apps/ai3/ad.html";
            textFragment.title = "Data Access Disclosure";
            addFragmentWithTag(textFragment, "MENU_TX");
        });
        //VIP
        findViewById(R.id.menu_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFragmentsMenu();
                closeDrawer();
                // "vip_content" does not start with "menu_", so this screen stays on the back
                // stack when another drawer entry is chosen.
                addFragmentWithTag(new VIPContentFragment(), "vip_content");
            }
        });
        //MY TICKETS
        findViewById(R.id.my_tickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearFragmentsMenu();
                closeDrawer();
                gotoMyTicketsList();
            }
        });
        //APP OPTIONS
        findViewById(R.id.menu_app_options).setOnClickListener(view -> {
            clearFragmentsMenu();
            addFragmentWithTag(new AppSettingsFragment(), "menu_F_SETTINGS");
            closeDrawer();
        });
        //PRIVACY
        findViewById(R.id.menu_pp).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment textFragment = new TextFragment();
            textFragment.url = "https://www.sports-tips.example/clients/app/apps/ai3/pp.html";
            textFragment.title = "Privacy Policy";
            addFragmentWithTag(textFragment, "MENU_TX");
            closeDrawer();
        });
        //TERMS
        findViewById(R.id.menu_terms).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment textFragment = new TextFragment();
            textFragment.url = "https://www.sports-tips.example/clients/app/apps/ai3/tc.html";
            textFragment.title = "Terms & Conditions";
            addFragmentWithTag(textFragment, "MENU_TX");
            closeDrawer();
        });
        //APP DETAILS
        findViewById(R.id.menu_app_details).setOnClickListener(view -> {
            clearFragmentsMenu();
            TextFragment textFragment = new TextFragment();
            textFragment.url = "https://www.sports-tips.example/clients/app/apps/ai3/app.html";
            textFragment.title = "Tutorial";
            addFragmentWithTag(textFragment, "MENU_TX");
            closeDrawer();
        });
//SHARE APP
        findViewById(R.id.menu_share).setOnClickListener(view -> {
            // Opening the share sheet adds no fragment. Clearing first only removes any open menu
            // screens.
            clearFragmentsMenu();
            shareApp();
            closeDrawer();
        });
        // contact
        findViewById(R.id.menu_contact).setOnClickListener(view -> {
            clearFragmentsMenu();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the targets to apps that handle email.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sonic Analyser");
            try {
                // When no app can handle the intent, startActivity throws
                // ActivityNotFoundException, and the catch shows a toast instead.
                startActivity(Intent.createChooser(intent, "Send email using..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
            closeDrawer();
        });
        //RATE APP
        findViewById(R.id.menu_rate).setOnClickListener(view -> {
            clearFragmentsMenu();
            // Shows the rating prompt on demand. RateWrapper.checkForRate in onCreate decides on
            // its own whether to prompt.
            RateWrapper.showRate(this);
            closeDrawer();
        });
    }

    /**
     * Walks the back stack from the newest entry and compares each name to the tag, ignoring case.
     * For every match it synchronously pops the entry on top of the stack at that moment. Any
     * exception is printed and ends the walk.
     */
    public void clearFragmentByTag(String tag) {
        try {
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (fm.getBackStackEntryAt(i).getName().equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate();
                }
            }
        } catch (Exception w) {
            w.printStackTrace();
        }
    }

    private void gotoMyTicketsList() {
        // The tag starts with "menu_", so the next drawer choice removes this list.
        addFragmentWithTag(new MyTicketsFragment(), "menu_F_MY_BETS");
    }

    private void startDownload() {
        // Every download begins by making sure a user exists, either stored or remote.
        initUser(this);
    }

    private void initUser(Context ctx) {
        // With no stored settings, the settings must come from the server, creating a user id
        // first if needed. With stored settings, the flow goes straight to the games.
        if (SharedPrefsHandler.getUserSettings(this) == null) {
            //need to retrieve one
            retrieveUser(this);
        } else {
            downloadGames(ctx);
        }
    }

    private void retrieveUser(Context ctx) {
        String id = SharedPrefsHandler.getSavedUserId(this);
        // A null saved id means this device has no user yet, so one is created remotely. Any other
        // id is used to fetch that user's settings.
        if (id == null) {
            showToast("GENERATING NEW USER_ID");
            createUserRemote(this);
        } else {
            showToast("USER_ID = " + id);
            retrieveUserSettingsFromRemote(ctx);
        }
    }

    private void createUserRemote(Context ctx) {
        String url = "https://www.sports-tips.example/clients/app/apps/ai3/appApi.php?fn=generateGuestUserId&user_id=" + SharedPrefsHandler.getSavedUserId(this);
        RequestQueue queue = GlobalSingleton.getRequestQueue(ctx);
        // On success, the response must be a JSON object with "user_id". That id is saved before
        // the settings fetch, because the settings URL reads the saved id. A parse error or
        // network error calls downloadFailed.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        String user_id = json.getString("user_id");
                        showToast("GENERATED_USER_ID = " + user_id);
                        SharedPrefsHandler.saveUserId(user_id, ctx);
                        retrieveUserSettingsFromRemote(ctx);
                    } catch (JSONException w) {
                        downloadFailed();
                    }
                }, error -> downloadFailed());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    private void retrieveUserSettingsFromRemote(Context ctx) {
        String url = "https://www.sports-tips.example/clients/app/apps/ai3/appApi.php?fn=getSettings&user_id=" + SharedPrefsHandler.getSavedUserId(this);
        RequestQueue queue = GlobalSingleton.getRequestQueue(ctx);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject settings = null;
                        // json.get throws when "settings" is missing, which ends in
                        // downloadFailed. Server settings that fail validSettings are replaced by
                        // fresh ones built locally, and those are saved as well.
                        if (!SharedPrefsHandler.validSettings(json.get("settings"))) {
                            settings = SharedPrefsHandler.createNewSettings();
                        } else {
                            settings = json.getJSONObject("settings");
                        }
                        SharedPrefsHandler.saveUserSettings(settings, ctx);
                        // This toast and the ones above go through showToast, unlike the failure
                        // message, which uses showToastRelease.
                        showToast("SETTINGS REMOTE = " + settings.toString());
                        // The games are asked for once the settings are saved, as the list reads
                        // them.
                        downloadGames(ctx);
                    } catch (JSONException w) {
                        downloadFailed();
                    }
                }, error -> downloadFailed());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Hides the loading view and tells the user; the next internet connection downloads again.
     */
    private void downloadFailed() {
        // Clearing the flag lets onInternetConnectedCallback start the whole chain again on the
        // next connection.
        downloaded = false;
        hideLoading();
        showToastRelease("Service temporary unavailable. Please try again Later.");
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GamesDateChagedEvent event) {
        // A date change reloads only the games for the chosen date. The leagues are not downloaded
        // again, unlike the startup path.
        downloadGames(this, event.date);
    }

    private void downloadGames(Context ctx) {
        // The startup load uses today's date and then starts the leagues download without waiting
        // for the games response.
        downloadGames(ctx, AppUtils.getTodayStringDateFormatTip());
        GlobalSingleton.downloadLeagues();
    }

    private void downloadGames(Context ctx, String date) {
        // The loading view stays up until hideLoading runs, either after the games are parsed
        // below or in downloadFailed.
        showLoading();
        // req_id is a random value from 0 to 9999998, so repeated requests for the same day
        // usually have different URLs.
        String url = "https://www.sports-tips.example/clients/app/apps/ai3/appApi.php?fn=getGamesList&day=" + date + "&daysBefore=0&daysAfter=0&user_id=" + SharedPrefsHandler.getSavedUserId(this) + "&req_id=" + (new Random().nextInt(9999999));
        RequestQueue queue = GlobalSingleton.getRequestQueue(ctx);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing "games", "settings", "nomenclator", "syndicate" or "banners"
                        // key, or a missing settings field, throws JSONException. The whole
                        // response is then ignored and reported as a failed download.
                        JSONArray games = json.getJSONArray("games");
                        JSONObject settings = json.getJSONObject("settings");
                        // update elements local flags
                        AppUpdateHelper.init(this, settings);
                        // Each of these getInt calls throws when its key is missing or not a
                        // number, so the whole response then counts as a failed download.
                        GlobalSingleton.video_ads_enabled = settings.getInt("video_ads_enabled");
                        GlobalSingleton.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
                        GlobalSingleton.huawei_ads_enabled = settings.getInt("huawei_ads_enabled");
                        GlobalSingleton.ads_interstitial_delta_1 = settings.getInt("ads_interstitial_delta_1");
                        GlobalSingleton.ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta_2");
                        //RATE INFO
                        GlobalSingleton.setRateCoveringGames(settings);
                        //HIDE BET GEN
                        GlobalSingleton.should_hide_betgen = settings.getInt("hide_betgen");
                        // A value of 1 hides the "My tickets" drawer entry. Any other value shows
                        // it, which also undoes an earlier hide after a reload.
                        if (GlobalSingleton.should_hide_betgen == 1) {
                            findViewById(R.id.my_tickets).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.my_tickets).setVisibility(View.VISIBLE);
                        }
                        //splash
                        SplashPopup.show(settings.getInt("popup_on"), settings.getString("popup_title"), settings.getString("popup_text"), this, () -> {
                            // Runs when the user acts on the popup. It opens the purchase options
                            // screen.
                            addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options");
                        });
                        //INIT NOMENCLATORS SINGLETON
                        NomenclatorHandler.saveNomenclatoare(json.getJSONObject("nomenclator"), this);
                        //INIT SYNDICATE
                        initSyndicate(json.getJSONObject("syndicate"));
                        // The smart-banner map is rebuilt before the subscription check below,
                        // because the banner it builds reads entry 1 of that map.
                        initSmartBanners(json.getJSONObject("banners").getJSONArray("smart_banners"), json.getJSONObject("settings").getInt("all_banners_off"));
                        // Banner and interstitial setup depends on the login state and purchases,
                        // so it is done in a separate step.
                        initSmartBanenrsAndAdsBySubscriptions();

                        // A LinkedHashMap keeps the leagues in the order their first game appears,
                        // and LEAGUES is filled in that same order. For league ids 7, 3, 7 the map
                        // is {7: [g1, g3], 3: [g2]}, LEAGUES is [7, 3] and all_games is [g1, g2,
                        // g3].
                        LinkedHashMap<Long, ArrayList<RemoteGame>> HashLeagueGames = new LinkedHashMap<Long, ArrayList<RemoteGame>>();
                        ArrayList<ShortLeague> LEAGUES = new ArrayList<ShortLeague>();

                        //init all games for refresh
                        ArrayList<RemoteGame> all_games = new ArrayList<RemoteGame>();
                        Gson gson = new GsonBuilder().create();
                        for (int i = 0; i < games.length(); i++) {
                            // Each game is read separately with Gson, then fillData completes its
                            // fields before it is grouped.
                            RemoteGame current_game = gson.fromJson(games.getJSONObject(i).toString(), RemoteGame.class);
                            current_game.fillData();
                            try {
                                // Gson reads a JSON object in an untyped field as a LinkedTreeMap.
                                // Converting it back to JSON and then to Probability gives a typed
                                // copy. Any other value leaves probability_data unset, and any
                                // conversion error is ignored.
                                if (current_game.probabilities instanceof LinkedTreeMap) {
                                    current_game.probability_data = gson.fromJson(gson.toJson(current_game.probabilities), Probability.class);
                                }
                            } catch (Exception w) {

                            }
                            // The first game of a league creates that league's list and its
                            // ShortLeague entry, built from that game's league fields.
                            if (HashLeagueGames.get(current_game.league_id) == null) {
                                HashLeagueGames.put(current_game.league_id, new ArrayList<RemoteGame>());
                                LEAGUES.add(new ShortLeague(current_game.league_id, current_game.league_name, current_game.country_name, current_game.league_favorite, current_game.league_star));
                            }
                            HashLeagueGames.get(current_game.league_id).add(current_game);
                            all_games.add(current_game);
                        }
                        // The loading view is hidden only after every game has been parsed. A
                        // JSONException on the way skips this line and goes to downloadFailed.
                        hideLoading();
                        continueToMainGamesFragment(all_games, LEAGUES, HashLeagueGames, date);
                    } catch (JSONException w) {
                        downloadFailed();
                    }
                }, error -> downloadFailed());
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * A logged-in user is checked in at the purchase API, and the ad setup then depends on the
     * response. A guest gets interstitials and the main banner right away. For a logged-in user, a
     * network error or a response without "status_code" builds neither ads nor a banner.
     */
    private void initSmartBanenrsAndAdsBySubscriptions() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            // check in at the purchase API to refresh the transactions and the ads state
            StringRequest sr = new StringRequest(Request.Method.POST, "https://www.sports-tips.example/clients/app/apps/ai3/purchase_api_v1.php",
                    response -> {
                        try {
                            JSONObject request = new JSONObject(response);
                            if (request.has("status_code")) {
                                //now also save transactions if present
                                SharedPrefsHandler.saveUserTransactions(this, request.getJSONObject("user").getJSONArray("transactions").toString());
                                //check now specifically if product 30 is bought
                                boolean VIP = false;
                                // Reads back the transactions that were just saved. Only a valid
                                // transaction for product 30 turns off banner ads.
                                RemoteTransaction T[] = SharedPrefsHandler.getReadableTransactions(MainActivity.this);
                                for (RemoteTransaction t : T) {
                                    if (t.productid == 30 && t.isValid()) {
                                        //disable banner ads
                                        VIP = true;
                                        break;
                                    }
                                }
                                // For a buyer of that product, interstitials are never set up and
                                // banner ads are flagged off before the banner is built.
                                if (VIP) {
                                    GlobalSingleton.banner_ads_disabled = true;
                                } else {
                                    //init interstitial for users without the product
                                    initInterstitialAds();
                                }
                                //init main banner
                                initBannerMain();
                            }
                        } catch (JSONException e) {

                        }
                    }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The body is one form field named "data". Its value is a JSON string holding
                    // the stored user token and "checkin" as the function.
                    Map<String, String> MyData = new HashMap<String, String>();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("token", SharedPrefsHandler.getRemoteUserToken(MainActivity.this));
                        data.put("function", "checkin");
                    } catch (Exception w) {

                    }
                    MyData.put("data", data.toString());
                    return MyData;
                }
            };
            // This request goes on a newly created queue instead of the shared one from
            // GlobalSingleton.
            Volley.newRequestQueue(this).add(sr);
        } else {
            initInterstitialAds();
            initBannerMain();
        }
    }

    private void initBannerMain() {
        // Mobile Ads initialization is started before the banner is built. The completion callback
        // is empty, so nothing waits for it to finish.
        initAds();
        refreshBanner();
    }

    private void refreshBanner() {
        // The ads status is refreshed first, so the banner below reflects the latest purchase
        // flags.
        GlobalSingleton.refreshAdsStatus();
        RelativeLayout container = findViewById(R.id.ad_banner);
        // Any old banner is removed before a new one is built. If building throws, for example
        // when there is no entry 1, the exception is ignored and the container stays empty.
        container.removeAllViews();
        try {
            SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(1), container);
        } catch (Exception w) {
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        // Runs after a login state change: menu screens are closed, the login label and action are
        // rebuilt, and the banner is redrawn with the new ads status.
        clearFragmentsMenu();
        refreshLoginSideMenu();
        refreshBanner();
    }

    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Splits the games into favorites and the rest. Each part is sorted, favorites are placed
     * first, and the result goes to a new MainGamesFragment together with the league map and the
     * date.
     */
    private void continueToMainGamesFragment(final ArrayList<RemoteGame> allGames, final ArrayList<ShortLeague> leagues, final LinkedHashMap<Long, ArrayList<RemoteGame>> games, final String date) {
        ArrayList<RemoteGame> FAVORITES = new ArrayList<RemoteGame>();
        ArrayList<RemoteGame> NORMAL_LEAGUES = new ArrayList<RemoteGame>();
        UserSettings USET = SharedPrefsHandler.getUserSettings(this);
        try {
            for (RemoteGame g : allGames) {
                // A league counts as a favorite when the server marks it (league_favorite 1) and
                // the user has never changed it, or when the user marked it. For example,
                // league_favorite 1 on a league the user touched but did not mark counts as
                // normal.
                if ((g.league_favorite == 1 && !USET.isTouched(g.league_id)) || (USET.isFavorite(g.league_id))) {
                    //favorite
                    g.favorite = true;
                    FAVORITES.add(g);
                } else {
                    NORMAL_LEAGUES.add(g);
                }
            }
        } catch (Exception w) {

        }
        //now order favorites and the other games
        Comparator<RemoteGame> orderByTime = new Comparator<RemoteGame>() {
            @Override
            public int compare(RemoteGame o1, RemoteGame o2) {
                // Times are compared as text ignoring case, so "09:30" comes before "18:00". Ties
                // are broken by country name, then by the higher league_star, then by league name.
                // For two 18:00 games from the same country, star 2 comes before star 1.
                if (o1.match_time.equalsIgnoreCase(o2.match_time)) {
                    if (o1.country_name.equalsIgnoreCase(o2.country_name)) {
                        if (o2.league_star != o1.league_star) {
                            return Integer.compare(o2.league_star, o1.league_star);
                        } else {
                            return o1.league_name.compareToIgnoreCase(o2.league_name);
                        }
                    } else {
                        return o1.country_name.compareToIgnoreCase(o2.country_name);
                    }
                } else {
                    return o1.match_time.compareToIgnoreCase(o2.match_time);
                }
            }
        };
        // Collections.sort is stable, so games that compare equal keep their league-grouped order.
        Collections.sort(FAVORITES, orderByTime);
        Collections.sort(NORMAL_LEAGUES, orderByTime);

        //now rebuild the ALL GAMES
        ArrayList<RemoteGame> all_games = new ArrayList<RemoteGame>();
        all_games.addAll(FAVORITES);
        all_games.addAll(NORMAL_LEAGUES);
        // The fragment receives the league data unsorted, while all_games holds the sorted list
        // with favorites first.
        MainGamesFragment MF = new MainGamesFragment();
        MF.leagues = leagues;
        MF.games = games;
        MF.all_games = all_games;
        MF.date = date;
        addFragmentWithTag(MF, "F_GAMES");
    }

    @Override
    public void onBackPressed() {
        // Every back press is posted to listeners first. When only one back-stack entry is left,
        // the activity finishes instead of popping it.
        EventBus.getDefault().post(new OnBackPressedEvent());
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            // Every other back press also posts an AdQueryClickEvent and checks the transactions
            // before the default pop.
            EventBus.getDefault().post(new AdQueryClickEvent());
            checkTransactions();
            super.onBackPressed();
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTicketWithGamesEvent event) {
        showTicket(event.getList(), event.getHash());
    }

    /**
     * Opens the ticket details with routing shown. Its tag lets HideBetGenEvent remove it later.
     */
    public void showTicket(ArrayList<RemoteTicketPrediction> games, String hash) {
        BetGenTicketDetailsFragment TF = new BetGenTicketDetailsFragment();
        TF.hash = hash;
        TF.showRouting = true;
        TF.games = games;
        addFragmentWithTag(TF, "F_TICKET_GAMES_DETAILS");
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowBetGenEvent event) {
        // Opening the bet generator uses the tag "F_BET_GEN", which HideBetGenEvent clears.
        addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN");
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideBetGenEvent event) {
        // The ticket details are cleared before the generator, so both are removed when the
        // details screen sits on top of it.
        clearFragmentByTag("F_TICKET_GAMES_DETAILS");
        clearFragmentByTag("F_BET_GEN");
    }

    /**
     * Builds a new map from banner id to banner data and replaces the shared map with it. An item
     * whose JSON cannot be read is printed and skipped. With a duplicate id, the later item wins.
     */
    private static void initSmartBanners(JSONArray banners_list, int all_banners_off) {
        Map<Integer, SmartBannerData> data = new HashMap<Integer, SmartBannerData>();
        Gson gson = new GsonBuilder().create();
        for (int i = 0; i < banners_list.length(); i++) {
            try {
                SmartBannerData item = gson.fromJson(banners_list.getJSONObject(i).toString(), SmartBannerData.class);
                // When all_banners_off is 1, every item is kept but blanked: content becomes
                // "hidden", the action is cleared, and percent is set to 0.
                if(all_banners_off == 1){
                    for(SmartBannerItemSettings IS:item.content){
                        IS.content = "hidden";
                        IS.action = "";
                        IS.percent = 0;
                    }
                }
                data.put(item.id, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = data;
    }

}
