/*
 * Builds one banner cell for a RelativeLayout parent from SmartBannerData.
 * getSettingsRandomBasedOnPercent adjusts each item's percent weight and rolls a weighted pick.
 * buildBannerWithSettings then renders the pick as a hidden parent, a local or downloaded image
 * with a click action, or an AdMob banner, adds the cell and applies margins as padding. The
 * weights depend on a private preferences file shared with RateWrapper: its rate flag and counter
 * suppress rate banners, and the per-package clicked flags written by the click handlers set later
 * weights to 3.
 */
package com.syrafen.apps.sdk.helpers.smartbanners;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.constants.Constants;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.helpers.ratehandler.RateDialog;
import com.syrafen.apps.sdk.helpers.ratehandler.RateDialogChoices;
import com.syrafen.apps.sdk.helpers.ratehandler.RateWrapper;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.storage.RateRefreshClickEvent;
import com.syrafen.apps.sdk.ui.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class SmartBannerView {
    /**
     * Root inflated from the banner cell layout. It is added to the caller's parent unless the
     * hidden branch ran.
     */
    private ViewGroup view;
    private ImageView imgView;
    private TextView debugTxt;
    /**
     * Set to true only for image banners. AdMob, hidden and unrecognised types leave it false.
     */
    public boolean visible = false;
    private SmartBannerData data;
    /**
     * Item chosen by getSettingsRandomBasedOnPercent, or the synthetic hidden item when every
     * weight is 0.
     */
    private SmartBannerItemSettings random_settings;

    /**
     * Private, so instances come only from buildBannerWithSettings.
     */
    private SmartBannerView() {

    }

    public SmartBannerItemSettings getRandom_settings() {
        return random_settings;
    }

    public SmartBannerData getData() {
        return data;
    }

    /**
     * Returns null only for null data. Otherwise it returns the banner, even when the banner hides
     * parent.
     */
    public static SmartBannerView buildBannerWithSettings(BaseActivity context, SmartBannerData bannerSettingsData, RelativeLayout parent) {
        if (bannerSettingsData == null) return null;

        SmartBannerView sbv = new SmartBannerView();
        sbv.data = bannerSettingsData;
        // Inflated without a root, so parent.addView later gives it RelativeLayout's default
        // wrap-content layout params.
        sbv.view = (ViewGroup) View.inflate(context, R.layout.z_sy_cell_smart_banner, null);
        sbv.imgView = sbv.view.findViewById(R.id.img);
        sbv.debugTxt = sbv.view.findViewById(R.id.txt);

        setbannerDebugInfo(sbv, bannerSettingsData);

        sbv.random_settings = getSettingsRandomBasedOnPercent(context, bannerSettingsData);
        // If the pick is null, the banner returns before parent is touched.
        if (sbv.random_settings == null) return sbv;

        // Clears the parent's previous banner for every type, including hidden.
        parent.removeAllViews();
        if (sbv.random_settings.type.equalsIgnoreCase("hidden")) {
            parent.setVisibility(View.GONE);
            return sbv;
        } else if (sbv.random_settings.type.equalsIgnoreCase("img")) {
            sbv.visible = true;

            // Content is matched by prefix, and the image_local= or image_url= part is removed.
            // Content that matches neither gets no image and no click action.
            if (sbv.random_settings.content.startsWith("image_local")) {
                // A failed resource lookup is swallowed, which leaves the image empty while the
                // click action is still attached.
                try {
                    sbv.imgView.setImageResource(AppUtils.getResourceId(context,
                            sbv.random_settings.content.replace("image_local=", ""), "drawable", context.getPackageName()));
                } catch (Exception e) {
                }
                setActionsToBanner(sbv.view, sbv.random_settings, context);
            } else if (sbv.random_settings.content.startsWith("image_url")) {
                // Picasso loads asynchronously, so the cell is added to parent before the image
                // arrives.
                Picasso.get().load(sbv.random_settings.content.replace("image_url=", "")).into(sbv.imgView);
                setActionsToBanner(sbv.view, sbv.random_settings, context);
            }

        } else if (sbv.random_settings.type.equalsIgnoreCase("admob")) {
            // AdMob cells get an ad view but no click action from setActionsToBanner.
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(Constants.getBanner());

            ViewGroup adLayout = sbv.view.findViewById(R.id.ad_banner_cell);
            adLayout.removeAllViews();
            adLayout.addView(adView);

            Bundle extras = new Bundle();
            // When no value is persisted, npa defaults to "1", which asks AdMob for
            // non-personalized ads.
            extras.putString("npa", GlobalSingleton.getStringPersistant("npa", context, "1"));
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
        }

        // Margins are applied after adding, to the inflated parent_banner padding. A parent hidden
        // by an earlier "hidden" build is shown again.
        parent.setVisibility(View.VISIBLE);
        parent.addView(sbv.view);
        setMarginsToBanner(sbv, context);

        return sbv;
    }

    /**
     * Applies the four dp margins from data as padding on parent_banner, converting each through
     * AppUtils and truncating it to an int.
     */
    private static void setMarginsToBanner(SmartBannerView sbv, BaseActivity context) {
        RelativeLayout borders = sbv.view.findViewById(R.id.parent_banner);
        borders.setPadding((int) AppUtils.convertDpToPixel(sbv.data.margin_left, context), (int) AppUtils.convertDpToPixel(sbv.data.margin_top, context),
                (int) AppUtils.convertDpToPixel(sbv.data.margin_right, context), (int) AppUtils.convertDpToPixel(sbv.data.margin_bottom, context));
    }

    /**
     * Picks a click handler by action. app=sofa and app=rate match ignoring case. dev=, url= and
     * market= are case-sensitive prefixes, and the prefix is removed to get the target. Any other
     * action leaves the view without a listener.
     */
    public static void setActionsToBanner(View v, SmartBannerItemSettings settings, BaseActivity context) {
        if (settings.action.equalsIgnoreCase("app=sofa")) {
            v.setOnClickListener(v1 -> {
                context.showToast("sofa");
                context.sofaClick();
            });
        } else if (settings.action.startsWith("dev=")) {
            v.setOnClickListener(v1 -> {
                context.showToast("dev");
                // Marks only apps[0] as clicked, which makes this dev item's weight 3 on later
                // picks.
                markClickedBannerPackage(settings.apps[0], context);
                AppUtils.openDevMarketIntent(settings.action.replaceAll("dev=", ""), context);
            });
        } else if (settings.action.equalsIgnoreCase("app=rate")) {
            // Same handling as RateWrapper.showRate, except that dismissing stores -10 instead of
            // -5 as the counter.
            v.setOnClickListener(view -> new RateDialog(context).setListeners(new RateDialog.RateDialogListeners() {
                @Override
                public void onSubmit(int rating) {
                    if (rating > 3) {
                        context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("fewfr345", true).apply();
                        AppUtils.rateUs(context);
                    } else {
                        new RateDialogChoices(context).setListeners(choice -> {
                            Toast.makeText(context, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                            context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -15).apply();
                        }).show();
                    }
                    EventBus.getDefault().post(new RateRefreshClickEvent());
                }

                @Override
                public void onCancel(int rating) {
                    context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt("qwfertghyj35", -10).apply();
                    EventBus.getDefault().post(new RateRefreshClickEvent());
                }
            }).show());
        } else if (settings.action.startsWith("url=")) {
            v.setOnClickListener(v1 -> {
                context.showToast("url");
                AppUtils.openUrlIntent(settings.action.replaceAll("url=", ""), context);
            });
        } else if (settings.action.startsWith("market=")) {
            v.setOnClickListener(v1 -> {
                // Marks the package before opening the store page, so its weight becomes 3 on
                // later picks.
                markClickedBannerPackage(settings.action.replaceAll("market=", ""), context);
                context.showToast("market");
                AppUtils.openMarketIntent(settings.action.replaceAll("market=", ""), context);
            });
        }
    }

    /**
     * Sets the percent of every item in place, then rolls a weighted random pick. The adjusted
     * weights stay in the data, so a later call with the same data starts from them.
     */
    public static SmartBannerItemSettings getSettingsRandomBasedOnPercent(BaseActivity ctx, SmartBannerData bannerSettingsData) {
        // Rate banners are suppressed once a high rating has set the flag, or while the counter is
        // negative. For example, after a dismissal stores -5, five checkForRate calls bring the
        // counter back to 0.
        boolean isRateDisabled = ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("fewfr345", false);
        if (RateWrapper.getRateCounter(ctx) < 0) isRateDisabled = true;


        // The first pass zeroes items that point at one fixed package. It also zeroes AdMob items
        // when banner ads are disabled, or when huawei_ads_enabled is 0 and Play services are
        // unavailable. Every item needs a non-null type, because type is not null-checked.
        for (SmartBannerItemSettings item : bannerSettingsData.content) {
            if (item.action != null && item.action.startsWith("market=")) {
                String pack = item.action.replaceAll("market=", "");
                if ("com.sonicsports.metastrike".equalsIgnoreCase(pack)) {
                    item.percent = 0;
                }
            }
            if (item.action != null && item.action.startsWith("dev=")) {
                // dev= items need a non-null apps array.
                for (String pack : item.apps) {
                    if ("com.sonicsports.metastrike".equalsIgnoreCase(pack)) {
                        item.percent = 0;
                    }
                }
            }
            if (item.type.equalsIgnoreCase("admob")) {
                if (GlobalSingleton.banner_ads_disabled) {
                    item.percent = 0;
                }
            }
            if (item.type.equalsIgnoreCase("admob")) {
                if (GlobalSingleton.huawei_ads_enabled != 0 || AppUtils.isGooglePlayServicesAvailable(ctx)) {
                    //enabled for huawei
                } else {
                    item.percent = 0;
                }
            }
        }

        for (SmartBannerItemSettings item : bannerSettingsData.content) {
            if (isRateDisabled && item.action != null && item.action.equalsIgnoreCase("app=rate")) {
                item.percent = 0;
            }
        }
        // Third pass: a market item whose package counts as installed goes to 0, and a clicked one
        // goes to 3. For dev items, the click check runs after the installed-share check, so a
        // clicked first app gives 3 even if that check zeroed the item.
        for (SmartBannerItemSettings item : bannerSettingsData.content) {
            if (item.action != null && item.action.startsWith("market=")) {
                String pack = item.action.replaceAll("market=", "");

                if (isPackageInstalled(pack, ctx)) {
                    item.percent = 0;
                } else if (didClickPackage(pack, ctx)) {
                    item.percent = 3;
                }
            } else if (item.action != null && item.action.startsWith("dev=")) {
                // For example, percent_apps 50 with 2 of 3 apps installed gives 67, so the item is
                // zeroed.
                if (item.percent_apps < get_percent_installed_apps(item.apps, ctx)) {
                    item.percent = 0;
                }

                if (didClickPackage(item.apps[0], ctx)) {
                    item.percent = 3;
                }
            }
        }

        int percent_sum = 0;
        for (SmartBannerItemSettings item : bannerSettingsData.content) {
            percent_sum += item.percent;
        }

        // An empty content list or all-zero weights yield a synthetic hidden item, which makes
        // buildBannerWithSettings hide parent.
        if (percent_sum == 0) {
            SmartBannerItemSettings hidnenSetting = new SmartBannerItemSettings();
            hidnenSetting.action = "hidden";
            hidnenSetting.content = "hidden";
            hidnenSetting.percent = 100;
            hidnenSetting.type = "hidden";
            return hidnenSetting;
        }

        // With weights 50, 30 and 20, the roll falls in 0 to 99. A roll of 65 is not below 50 but
        // is below 80, so the second item wins.
        int roll = new Random().nextInt(percent_sum);
        int running_sum = 0;
        for (int i = 0; i < bannerSettingsData.content.size(); i++) {
            running_sum = running_sum + bannerSettingsData.content.get(i).percent;
            if (roll < running_sum) return bannerSettingsData.content.get(i);
        }

        // Reached only if no running sum exceeds the roll.
        return bannerSettingsData.content.get(0);
    }

    /**
     * Rounds the installed share to a whole percent: 1 of 3 gives 33. An empty array gives 0/0 as
     * NaN, which Math.round turns into 0.
     */
    private static int get_percent_installed_apps(String[] apps, BaseActivity ctx) {
        int total_count = apps.length;
        int installed_apps = 0;
        for (String p : apps) {
            if (isPackageInstalled(p, ctx)) {
                installed_apps += 1;
            }
        }
        return Math.round((float) installed_apps / total_count * 100.0f);
    }

    private static boolean didClickPackage(String pack, Context ctx) {
        // Clicked flags share the rating preferences file under key_ plus the package name, and
        // default to false.
        return ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getBoolean("key_" + pack, false);
    }

    private static void markClickedBannerPackage(String pack, Context ctx) {
        ctx.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putBoolean("key_" + pack, true).apply();
    }

    /**
     * Counts a package as installed only when it equals this app's own package name, ignoring
     * case.
     */
    private static boolean isPackageInstalled(String packageName, Context ctx) {
        if (packageName.equalsIgnoreCase(ctx.getPackageName())) return true;
        return false;
    }

    private static void setbannerDebugInfo(SmartBannerView view, SmartBannerData banner) {
    }

    /**
     * Returns the inflated root, which buildBannerWithSettings has already added to parent unless
     * the hidden branch ran.
     */
    public View getView() {
        return view;
    }
}
