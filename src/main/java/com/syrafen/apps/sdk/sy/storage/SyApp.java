/*
 * Types the entries of the saved JSON's apps array, adding nothing to BaseSyObject.
 */
package com.syrafen.apps.sdk.sy.storage;

public class SyApp extends BaseSyObject {
}
