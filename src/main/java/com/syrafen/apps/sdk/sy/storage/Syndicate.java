/*
 * Mirrors the top level of the saved JSON; its fields may be null straight after Gson parsing.
 */
package com.syrafen.apps.sdk.sy.storage;

public class Syndicate {
    public String about;
    public SyApp[] apps;
    public SyNews[] news;
}
