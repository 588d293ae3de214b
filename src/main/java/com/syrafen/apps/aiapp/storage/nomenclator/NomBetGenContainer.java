/*
 * A plain holder for one odds code, its provider code and its long and short labels.
 */
package com.syrafen.apps.aiapp.storage.nomenclator;

public class NomBetGenContainer {

    public String code;
    public String code_provider;
    public String l_name;
    public String s_name;
}
