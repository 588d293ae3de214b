package com.syrafen.apps.aiapp.storage;

/**
 * One entry of a check list. The label is what the row shows, the value is what a selection
 * reports (for a plain container both are the label, e.g. a date as "yyyy-MM-dd").
 */
public class CheckContainer {
    public String label;
    /**
     * SelectCheckFragment writes this back only when OK is pressed, never on each tick.
     */
    private boolean checked;

    /**
     * Subclasses built by Gson go through this, so label starts null and checked false.
     */
    public CheckContainer() {
    }

    public CheckContainer(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Subclasses override this to report an id or code in place of the label.
     */
    public String getValue() {
        return label;
    }

    /**
     * Group title shown above the entry when the list shows headers; none for a plain container.
     */
    public String getHeader() {
        return null;
    }
}
