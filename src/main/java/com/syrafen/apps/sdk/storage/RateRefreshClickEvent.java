package com.syrafen.apps.sdk.storage;

/**
 * Marker event posted when the rate dialog is answered or dismissed.
 */
public class RateRefreshClickEvent {
}
