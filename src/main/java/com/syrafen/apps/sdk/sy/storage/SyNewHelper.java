/*
 * Declares an empty class with no fields or methods.
 */
package com.syrafen.apps.sdk.sy.storage;

public class SyNewHelper {
}
