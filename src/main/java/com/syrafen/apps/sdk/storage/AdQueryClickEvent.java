package com.syrafen.apps.sdk.storage;

/**
 * Marker event posted on an in-app back navigation; counts toward the next interstitial.
 */
public class AdQueryClickEvent {
}
