/*
 * Carries no data; the event's type alone is the message.
 */
package com.syrafen.apps.aiapp.ui;

public class HideBetGenEvent {

    public HideBetGenEvent() {
    }
}
