/*
 * Declares an empty public class with no fields or methods.
 */
package com.syrafen.apps.sdk.helpers.clickchecker;

public class SofaClickChecker {
}
