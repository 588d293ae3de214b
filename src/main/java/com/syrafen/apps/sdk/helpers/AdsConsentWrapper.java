/*
 * Decides at startup whether to show the consent screen, by reading a stored per-package consent
 * flag and either adding a ConsentFragment that carries the caller's listener or reporting at once
 * that consent was already saved.
 */
package com.syrafen.apps.sdk.helpers;

import com.google.ads.consent.ConsentForm;
import com.syrafen.apps.aiapp.ui.ConsentFragment;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.ui.base.BaseActivity;

public class AdsConsentWrapper {

    private static ConsentForm form;

    public static void initAdsConsent(final BaseActivity context, String urlAppAtInit, AdsConsentWrapperResponse listeners) {
        // The key includes the package name, and a stored 0 means the fragment is shown.
        if(GlobalSingleton.getIntPersistant("consent"+ context.getPackageName(),context) == 0){
            ConsentFragment consentFragment = new ConsentFragment();
            consentFragment.listeners = listeners;
            context.addFragmentWithTag(consentFragment,"FRAGMENT_CONSENT");
        }else{
            listeners.onAdsConsentWasSaved();
        }
    }

    public interface AdsConsentWrapperResponse{
        void onAdsConsentWasSaved();
    }

}
