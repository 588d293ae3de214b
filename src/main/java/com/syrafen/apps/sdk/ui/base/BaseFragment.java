package com.syrafen.apps.sdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {

    public View rootView;

    /**
     * Only fragments with @Subscribe methods are registered; EventBus refuses the others.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getMethods lists only public methods, inherited ones included, so a subscriber is found
        // here only when its @Subscribe method is public.
        for (Method m : getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) {
                EventBus.getDefault().register(this);
                // One register covers all subscriber methods, and EventBus throws on a second
                // register of the same object, hence the return.
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Guarded because fragments without subscriber methods were never registered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public BaseActivity getBaseActivity() {
        // Null before attach and after detach; a host that is not a BaseActivity throws
        // ClassCastException.
        return (BaseActivity) getActivity();
    }

    // Loading and toasts go through the app's activity, so late network answers still reach it
    // after this fragment is gone.
    public void showLoading() {
        GlobalSingleton.activity.showLoading();
    }

    public void hideLoading() {
        GlobalSingleton.activity.hideLoading();
    }

    public void showToast(String text) {
        GlobalSingleton.activity.showToast(text);
    }

    public void showToastRelease(String text) {
        GlobalSingleton.activity.showToastRelease(text);
    }

    public void addFragmentWithTag(Fragment fragment, String tag, BaseActivity activity) {
        activity.addFragmentWithTag(fragment, tag);
    }

    /**
     * Pops the newest back stack entry named tag and every entry above it.
     */
    public void clearFragmentByTag(String tag) {
        // Pops nothing when no back stack entry carries that name.
        GlobalSingleton.activity.getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideKeyboard(Activity activity) {
        hideKeyboard(activity.getWindow().getDecorView(), activity);
    }

    public void hideKeyboard(View view, Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view, Activity activity) {
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Status bar colour a screen asks for ("#rrggbb"), or null.
     */
    public String getStatusBarColor() {
        // Null asks for no colour; screens override this to ask for one.
        return null;
    }
}
