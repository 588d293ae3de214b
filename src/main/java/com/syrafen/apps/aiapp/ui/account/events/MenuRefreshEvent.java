/*
 * Carries no data; its delivery makes subscribers such as VIPContentFragment refresh.
 */
package com.syrafen.apps.aiapp.ui.account.events;

public class MenuRefreshEvent {
}
