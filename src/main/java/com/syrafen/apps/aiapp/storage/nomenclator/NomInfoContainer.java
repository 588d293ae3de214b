/*
 * A plain holder for one info entry: a title, an explanation and a group.
 */
package com.syrafen.apps.aiapp.storage.nomenclator;

public class NomInfoContainer {

    public String title;
    public String explanation;
    public String group;
}
