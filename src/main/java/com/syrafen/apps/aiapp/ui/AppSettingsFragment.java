/*
 * Shows a settings screen with four groups of mutually exclusive choices: list sort order,
 * prediction display type, notifications and ads. Each group's init method looks up an icon and a
 * label per choice, draws the stored choice, and gives the icon and label one shared click
 * listener. Each listener writes the new value, then calls the group's refresh method. Refresh
 * first resets the whole group to unchecked icons and the regular font, then marks the stored
 * choice with the checked icon and the black font. Three groups are stored in the UserSettings
 * JSON, the ads choice is a string under "npa", and closing the screen posts
 * AppSettingsChangeEvent.
 */
package com.syrafen.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.events.AppSettingsChangeEvent;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.NotificationHandler;
import com.syrafen.apps.sdk.helpers.TTFaces;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsFragment extends BaseFragment {

    /**
     * Each choice is an icon and label pair with the same numeric suffix, for example prediction_1
     * with txt_prediction_1, and the pair maps to one constant in the group's refresh method.
     */
    ImageView sort_1, sort_2, notif_on, notif_off, add_on, add_off, prediction_1, prediction_2, prediction_3, prediction_4;
    TextView txt_sort_1, txt_sort_2, txt_notif_on, txt_notif_off, txt_add_on, txt_add_off, txt_prediction_1, txt_prediction_2, txt_prediction_3, txt_prediction_4;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the base class field through which every init method finds its views, so it
        // must be set here before onActivityCreated calls initInterface.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so rootView already exists when the four groups look up
        // their views.
        initInterface();
    }



    private void initInterface() {
        // The groups do not depend on each other, but within each init the views must be found
        // before its refresh method touches them.
        initSort();
        initPredictionDisplay();
        initNotifications();
        initAds();


    }

    private void initNotifications() {
        notif_on = rootView.findViewById(R.id.notif_on);
        notif_off = rootView.findViewById(R.id.notif_off);
        txt_notif_on = rootView.findViewById(R.id.txt_notif_on);
        txt_notif_off = rootView.findViewById(R.id.txt_notif_off);
        // The stored choice is drawn before any listener is attached, so the screen opens showing
        // the saved state.
        refreshCheckNotif();

        // Settings are reloaded inside the click rather than captured once, so changes another
        // group saved since the screen opened survive when this whole object is written back.
        View.OnClickListener onClickListener = (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.notif_status = UserSettings.ON;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            // The new on or off state is passed on after the local save, so both places hold the
            // same value.
            NotificationHandler.refreshNotificationsRemote(true);
            refreshCheckNotif();
        };
        notif_on.setOnClickListener(onClickListener);
        txt_notif_on.setOnClickListener(onClickListener);
        onClickListener = (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.notif_status = UserSettings.OFF;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            NotificationHandler.refreshNotificationsRemote(false);
            refreshCheckNotif();
        };
        notif_off.setOnClickListener(onClickListener);
        txt_notif_off.setOnClickListener(onClickListener);
    }

    private void refreshCheckNotif() {
        UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
        unselectNotifSettings();
        // Only ON marks the on box and every other value marks the off box, so after the reset
        // exactly one of the two is shown checked.
        if (us.notif_status == UserSettings.ON) {
            notif_on.setImageResource(R.drawable.checkbox_on);
            txt_notif_on.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
        } else {
            notif_off.setImageResource(R.drawable.checkbox_on);
            txt_notif_off.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
        }
    }

    private void initAds() {
        add_on = rootView.findViewById(R.id.adds_on);
        add_off = rootView.findViewById(R.id.adds_off);
        txt_add_on = rootView.findViewById(R.id.txt_adds_on);
        txt_add_off = rootView.findViewById(R.id.txt_adds_off);
        refreshCheckAds();

        View.OnClickListener onClickListener = (view) -> {

            // Stores "0" under the key "npa", which is the value refreshCheckAds reads as the on
            // choice.
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };
        add_on.setOnClickListener(onClickListener);
        txt_add_on.setOnClickListener(onClickListener);
        onClickListener = (view) -> {

            // Stores "1", which refreshCheckAds, like any value other than "0", shows as the off
            // choice.
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();

        };
        add_off.setOnClickListener(onClickListener);
        txt_add_off.setOnClickListener(onClickListener);
    }

    private void refreshCheckAds() {

        String npa = GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity());
        unselectaAdsSettings();
        // The stored text is compared ignoring case: "0" checks add_on, and "1" or any other
        // string checks add_off.
        if (npa.equalsIgnoreCase("0")) {
            add_on.setImageResource(R.drawable.checkbox_on);
            txt_add_on.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
        } else {
            add_off.setImageResource(R.drawable.checkbox_on);
            txt_add_off.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
        }
    }

    private void unselectaAdsSettings() {

        // Both boxes and both labels are reset first, so the refresh that follows marks just one
        // of them.
        add_on.setImageResource(R.drawable.check_off);
        add_off.setImageResource(R.drawable.check_off);
        txt_add_on.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
        txt_add_off.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
    }

    private void initSort() {
        sort_1 = rootView.findViewById(R.id.sort_1);
        sort_2 = rootView.findViewById(R.id.sort_2);
        txt_sort_1 = rootView.findViewById(R.id.txt_sort_1);
        txt_sort_2 = rootView.findViewById(R.id.txt_sort_2);
        refreshCheckSort();

        View.OnClickListener onClickListener =  (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            // sort_1 writes SORT_LEAGUE_NAMES, and refreshCheckSort shows every other stored value
            // on sort_2.
            us.sort_option = UserSettings.SORT_LEAGUE_NAMES;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_1.setOnClickListener(onClickListener);
        txt_sort_1.setOnClickListener(onClickListener);

        onClickListener =  (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.sort_option = UserSettings.SORT_GAMES_TIME;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_2.setOnClickListener(onClickListener);
        txt_sort_2.setOnClickListener(onClickListener);
    }

    private void refreshCheckSort() {

        UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
        unselectSortOptions();
        // Any value other than SORT_LEAGUE_NAMES falls to the else branch, so one of the two sort
        // boxes is always checked.
        if (us.sort_option == UserSettings.SORT_LEAGUE_NAMES) {
            sort_1.setImageResource(R.drawable.checkbox_on);
            txt_sort_1.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
        } else {
            sort_2.setImageResource(R.drawable.checkbox_on);
            txt_sort_2.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
        }
    }

    private void unselectSortOptions() {
        sort_1.setImageResource(R.drawable.check_off);
        sort_2.setImageResource(R.drawable.check_off);
        txt_sort_1.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
        txt_sort_2.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
    }

    private void unselectNotifSettings() {
        notif_off.setImageResource(R.drawable.check_off);
        notif_on.setImageResource(R.drawable.check_off);
        txt_notif_off.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
        txt_notif_on.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
    }


    private void initPredictionDisplay() {
        prediction_1 = rootView.findViewById(R.id.prediction_1);
        prediction_2 = rootView.findViewById(R.id.prediction_2);
        prediction_3 = rootView.findViewById(R.id.prediction_3);
        prediction_4 = rootView.findViewById(R.id.prediction_4);

        txt_prediction_1 = rootView.findViewById(R.id.txt_prediction_1);
        txt_prediction_2 = rootView.findViewById(R.id.txt_prediction_2);
        txt_prediction_3 = rootView.findViewById(R.id.txt_prediction_3);
        txt_prediction_4 = rootView.findViewById(R.id.txt_prediction_4);
        refreshCheckPrediction();

        // Each of the four listeners writes one prediction constant, which refreshCheckPrediction
        // maps back to the icon and label with the same number.
        View.OnClickListener onClickListener =  (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.prediction_option = UserSettings.PREDICTION_1_X_2;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_1.setOnClickListener(onClickListener);
        txt_prediction_1.setOnClickListener(onClickListener);

        onClickListener =  (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.prediction_option = UserSettings.PREDICTION_1X_X2_12;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_2.setOnClickListener(onClickListener);
        txt_prediction_2.setOnClickListener(onClickListener);

        onClickListener =  (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.prediction_option = UserSettings.PREDICTION_GG_NGG;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_3.setOnClickListener(onClickListener);
        txt_prediction_3.setOnClickListener(onClickListener);

        onClickListener =  (view) -> {
            UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
            us.prediction_option = UserSettings.PREDICTION_O25_U25;
            SharedPrefsHandler.saveUserSettings(us.toJSON(), getActivity());
            refreshCheckPrediction();
        };
        prediction_4.setOnClickListener(onClickListener);
        txt_prediction_4.setOnClickListener(onClickListener);
    }

    private void refreshCheckPrediction() {
        UserSettings us = SharedPrefsHandler.getUserSettings(getActivity());
        unselectPredictionOptions();
        // If the stored value matches none of the four cases, every box stays unchecked, because
        // unselectPredictionOptions has already cleared them all.
        switch (us.prediction_option) {
            case UserSettings.PREDICTION_1_X_2:
                prediction_1.setImageResource(R.drawable.checkbox_on);
                txt_prediction_1.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
                break;
            case UserSettings.PREDICTION_1X_X2_12:
                prediction_2.setImageResource(R.drawable.checkbox_on);
                txt_prediction_2.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
                break;
            case UserSettings.PREDICTION_GG_NGG:
                prediction_3.setImageResource(R.drawable.checkbox_on);
                txt_prediction_3.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
                break;
            case UserSettings.PREDICTION_O25_U25:
                prediction_4.setImageResource(R.drawable.checkbox_on);
                txt_prediction_4.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton-Black.ttf"));
                break;
        }
    }

    private void unselectPredictionOptions() {
        prediction_1.setImageResource(R.drawable.check_off);
        txt_prediction_1.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
        prediction_2.setImageResource(R.drawable.check_off);
        txt_prediction_2.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
        prediction_3.setImageResource(R.drawable.check_off);
        txt_prediction_3.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
        prediction_4.setImageResource(R.drawable.check_off);
        txt_prediction_4.setTypeface(TTFaces.getFont(getBaseActivity(), "fonts/Campton Book.ttf"));
    }


    @Override
    public void onDestroy() {
        // The event is posted on every destroy, even when nothing changed, so subscribers can
        // reload settings once the screen closes. It is posted before super.onDestroy runs.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        super.onDestroy();

    }
}
