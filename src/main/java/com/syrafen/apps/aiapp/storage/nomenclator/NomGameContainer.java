/*
 * A plain holder for a game-screen odds code, its title and its type.
 */
package com.syrafen.apps.aiapp.storage.nomenclator;

public class NomGameContainer {

    public String code;
    public String title;
    public String type;
}
