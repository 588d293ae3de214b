/*
 * Shows an ad-consent screen: a WebView displays the terms page, two rows switch between
 * personalised and non-personalised ads, and Continue records consent and hands control back
 * through listeners. The choice is stored as the persistent string npa, "0" for personalised and
 * "1" for non-personalised, and refreshInterface reads it to mark the selected row. Each toggle
 * also posts a MenuCheckChangeEvent, and a TermsCheckChangeEvent re-reads the stored choice. Both
 * buttons are hidden while the WebView shows the secondary page.
 */
package com.syrafen.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.events.MenuCheckChangeEvent;
import com.syrafen.apps.aiapp.storage.events.TermsCheckChangeEvent;
import com.syrafen.apps.sdk.helpers.AdsConsentWrapper;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsentFragment extends BaseFragment {
    /**
     * Must be assigned before Continue is tapped, because it is called without a null check right
     * after the fragment is removed.
     */
    public AdsConsentWrapper.AdsConsentWrapperResponse listeners;
    View parent_ads_no;
    View parent_ads_yes;
    View parent_notifications;
    ImageView img_ads_no;
    ImageView img_ads_yes;
    /**
     * True while the WebView shows the pp_back page; refreshButtons uses it to hide the buttons.
     */
    boolean isInsidePP=false;

    public ConsentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.z_sy_fragment_consent_w, container, false);
        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initActions();

        initTermsText();
    }

    private void initTermsText() {
        isInsidePP=false;
        WebView web=rootView.findViewById(R.id.web);
        web.loadUrl("https://betapp.example/clients/app/apps/aiapp3/ad.html");
        web.setWebViewClient(new WebViewClient(){
            // Returns true for every URL, so the WebView never follows a link by itself. Only the
            // two recognised patterns swap the page, and any other link does nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url.contains("pp_back.html")) {
                    view.loadUrl("https://betapp.example/clients/app/apps/aiapp3/pp_back.html");
                    isInsidePP=true;
                    refreshButtons();
                }
                else if(url.contains("back.action")) {
                    view.loadUrl("https://betapp.example/clients/app/apps/aiapp3/ad.html");
                    isInsidePP=false;
                    refreshButtons();
                }
                return true;
            }
        });
    }
    View mAcceptView=null;
    View mExitView=null;
    private void refreshButtons() {
        // The two buttons are looked up once and then reused.
        if(mAcceptView==null || mExitView==null){
            mAcceptView=rootView.findViewById(R.id.bt_continue);
            mExitView=rootView.findViewById(R.id.bt_exit);
        }
        if(isInsidePP){
            mAcceptView.setVisibility(View.INVISIBLE);
            mExitView.setVisibility(View.INVISIBLE);
        }else {
            mAcceptView.setVisibility(View.VISIBLE);
            mExitView.setVisibility(View.VISIBLE);
        }
    }


    private void initActions() {
        // Each setup resets the stored choice to personalised, so the screen opens with that row
        // marked whatever was chosen before.
        GlobalSingleton.setStringPersistant("0","npa", GlobalSingleton.getInstance().getActivity());
        parent_notifications=rootView.findViewById(R.id.parent_notifications);

        parent_ads_no=rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes=rootView.findViewById(R.id.parent_ads_yes);

        img_ads_no=rootView.findViewById(R.id.img_ads_no);
        img_ads_yes=rootView.findViewById(R.id.img_ads_yes);

        parent_ads_yes.setOnClickListener(v -> {
            GlobalSingleton.setStringPersistant("0","npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });
        parent_ads_no.setOnClickListener(v -> {
            GlobalSingleton.setStringPersistant("1","npa",GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });

        refreshInterface();
        rootView.findViewById(R.id.bt_exit).setOnClickListener(v -> {
            getActivity().finish();
        });

        rootView.findViewById(R.id.bt_continue).setOnClickListener(v -> {
            // Consent is saved under a key built from "consent" plus the package name, with value
            // 1.
            GlobalSingleton.setIntPersistant(1,
                    "consent"+GlobalSingleton.getInstance().getActivity().getPackageName(),
                    GlobalSingleton.getInstance().getActivity());

            clearFragmentByTag("FRAGMENT_CONSENT");
            listeners.onAdsConsentWasSaved();
        });
    }

    private void refreshInterface() {
        // A missing value defaults to "0", so personalised is shown as selected.
        if("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(),"0"))){
            img_ads_yes.setImageResource(R.drawable.round_white);
            img_ads_no.setImageDrawable(null);
        }else {
            img_ads_yes.setImageDrawable(null);
            img_ads_no.setImageResource(R.drawable.round_white);
        }
    }

    private void sendGlobalChangeEvent() {
        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent event){
        refreshInterface();
    }
}
