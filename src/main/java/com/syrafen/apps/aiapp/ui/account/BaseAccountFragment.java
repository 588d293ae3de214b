/*
 * Empty shared superclass for the account screens, adding nothing to BaseFragment.
 */
package com.syrafen.apps.aiapp.ui.account;

import com.syrafen.apps.sdk.ui.base.BaseFragment;

public class BaseAccountFragment extends BaseFragment {
}
