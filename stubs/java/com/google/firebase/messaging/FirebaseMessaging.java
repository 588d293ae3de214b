/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, not the real library: no push
 * connection; it only keeps the set of topics subscribed to.
 */
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Void here; Firebase returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** Test-only: the topics subscribed to now. */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
