/*
 * A class with no fields or methods, so its type is its only content.
 */
package com.syrafen.apps.aiapp.storage.events;

public class AppSettingsChangeEvent {

}
