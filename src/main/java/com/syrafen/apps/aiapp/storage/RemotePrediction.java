package com.syrafen.apps.aiapp.storage;

/**
 * A prediction type for the bet generator: label is the long name, code is what gets sent.
 */
public class RemotePrediction extends CheckContainer {
    public String code;

    @Override
    public String getValue() {
        // The short code, not the long label, is what a selection reports.
        return code;
    }
}
