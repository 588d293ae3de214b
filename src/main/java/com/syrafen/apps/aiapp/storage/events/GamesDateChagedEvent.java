/*
 * An event carrying a date string, stored in a public mutable field.
 */
package com.syrafen.apps.aiapp.storage.events;

public class GamesDateChagedEvent {

    public String date;

    public GamesDateChagedEvent(String date) {
        this.date = date;
    }
}
