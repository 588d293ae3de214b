/*
 * Holds the fields shared by app and news items, which Gson fills by name from the saved JSON;
 * is_new and hidden are compared against 1.
 */
package com.syrafen.apps.sdk.sy.storage;

public class BaseSyObject {
    public int id;
    public String text;
    public String store_url;
    public int is_new;
    public String image;
    public String header;
    public int hidden;
}
