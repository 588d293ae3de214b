/*
 * A stateless class whose type alone serves as its signal.
 */
package com.syrafen.apps.aiapp.storage.events;

public class OnBackPressedEvent {

}
