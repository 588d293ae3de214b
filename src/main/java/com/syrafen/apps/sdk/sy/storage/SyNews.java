/*
 * Types the entries of the saved JSON's news array, adding nothing to BaseSyObject.
 */
package com.syrafen.apps.sdk.sy.storage;

public class SyNews extends BaseSyObject {
}
