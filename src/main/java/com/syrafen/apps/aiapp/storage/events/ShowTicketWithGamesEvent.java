/*
 * Pairs a list of ticket predictions with a hash. Both are fixed at construction and read through
 * getters. The list is stored by reference, so later changes to it show through getList.
 */
package com.syrafen.apps.aiapp.storage.events;

import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;

import java.util.ArrayList;

public class ShowTicketWithGamesEvent {

    ArrayList<RemoteTicketPrediction> list;
    String hash;

    public ShowTicketWithGamesEvent(ArrayList<RemoteTicketPrediction> remoteTicketPredictions,String hash) {
        super();
        this.list = remoteTicketPredictions;
        this.hash = hash;
    }

    public ArrayList<RemoteTicketPrediction> getList() {
        return list;
    }

    public String getHash() {
        return hash;
    }
}
