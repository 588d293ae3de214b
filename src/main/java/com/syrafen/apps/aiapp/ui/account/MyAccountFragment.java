/*
 * Shows the logged-in account's name and the status of two purchasable products, read from locally
 * saved transactions, with buttons to open the password reset screen or log out. All text is
 * filled once in onCreateView from SharedPrefsHandler, so changes made elsewhere appear only when
 * the view is recreated. Logging out clears the saved credentials and posts a MenuRefreshEvent,
 * and subscribers to that event update the screen.
 */
package com.syrafen.apps.aiapp.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.syrafen.apps.sdk.backup.RemoteTransaction;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener
{
    View parent;
    TextView title, btn_reset, btn_logout;
    TextView restore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.z_sy_acc_acc_b, container, false);

        rootView.setOnClickListener(this);

        parent = rootView.findViewById(R.id.parent);
        title = rootView.findViewById(R.id.title);
        btn_reset = rootView.findViewById(R.id.reset);
        btn_logout = rootView.findViewById(R.id.logout);

        btn_reset.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {   resetPass();  } });
        btn_logout.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {   logout();  } });

        fillTextUser();
        fillTextNoAds();
        fillTextProTips();

        return rootView;
    }

    private void fillTextUser() {
        TextView des = rootView.findViewById(R.id.txt_user);
        // The third element of the saved credentials array is placed inside bold tags and rendered
        // with Html.fromHtml.
        des.setText( Html.fromHtml("You are logged in as <b>"+SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity())[2]+"</b>") );
    }

    private void fillTextNoAds() {

        RemoteTransaction[] l = SharedPrefsHandler.getReadableTransactions(getActivity());

        // Each transaction with the matching product id appends its own status lines; if none
        // matches, the fallback text below is used.
        String res = "";
        boolean found = false;

        for(RemoteTransaction i:l) {
            // product 30: remove ads
            if(i.productid==30) {

                // isValid chooses between the active and inactive texts, and only the active text
                // prints an end date.
                if(i.isValid()) {
                    res += "Status - Active";
                    // time_end is cut at the first dot and then at the first space, so a value
                    // shaped like YYYY-MM-DD hh:mm:ss.fff becomes YYYY-MM-DD.
                    String date = i.time_end.split("\\.")[0].split(" ")[0];
                    res += "\nRemove Ads valid until " + date;
                } else {
                    res += "Status - Inactive";
                    res += "\nRemove Ads - No active subscription found";
                }

                found = true;
            }
        }

        if(!found) {
            res += "Status - Inactive";
            res += "\nRemove Ads - No subscription found";
        }

        TextView re = rootView.findViewById(R.id.txt_1);
        re.setText(res);
    }

    private void fillTextProTips() {

        // This is the same scan as fillTextNoAds, for the pro tips product and txt_2.
        RemoteTransaction[] l = SharedPrefsHandler.getReadableTransactions(getActivity());

        String res = "";
        boolean found = false;

        for(RemoteTransaction i:l) {
            // product 31: pro tips
            if(i.productid==31) {

                if(i.isValid()) {
                    res += "Status - Active";
                    String date = i.time_end.split("\\.")[0].split(" ")[0];
                    res += "\nPro Tips valid until " + date;
                } else {
                    res += "Status - Inactive";
                    res += "\nPro Tips - No active subscription found";
                }

                found = true;
            }
        }

        if(!found) {
            res += "Status - Inactive";
            res += "\nPro Tips - No subscription found";
        }

        TextView re = rootView.findViewById(R.id.txt_2);
        re.setText(res);
    }


    public void resetPass() {
        ResetPassFragment fragment = new ResetPassFragment();
        addFragmentWithTag(fragment, "VIP_APP_RESET", getBaseActivity());
    }

    public void logout() {
        // Credentials are cleared before the event is posted, so subscribers already see the
        // logged-out state.
        SharedPrefsHandler.clearRemoteCredentials(getActivity());
        EventBus.getDefault().post(new MenuRefreshEvent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    /**
     * This does nothing itself; registering it on the root view makes the background clickable, so
     * taps stop at this screen.
     */
    @Override
    public void onClick(View v) {

    }
}
