/*
 * Hosts the daily games screen. It has a header with the date, settings, calendar, search and
 * purchase shortcuts, and shows either an expandable list grouped by league or a flat list, chosen
 * from the saved sort option. date, leagues, games and all_games are public and are only read
 * here, apart from the empty all_games default. Picking another day posts a GamesDateChagedEvent
 * and clears the F_GAMES fragment instead of reloading here, and a settings change event rebuilds
 * the list. Search filters the expandable list in place by setting hidden flags on leagues and
 * games, then asks the adapter to redraw.
 */
package com.syrafen.apps.aiapp.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.storage.ShortLeague;
import com.syrafen.apps.aiapp.storage.events.AppSettingsChangeEvent;
import com.syrafen.apps.aiapp.storage.events.GamesDateChagedEvent;
import com.syrafen.apps.aiapp.ui.account.content.VIPContentFragment;
import com.syrafen.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainGamesFragment extends BaseFragment {

    ExpandableListView listView;
    ListView listView_all;
    ImageView search;
    View parent_search;
    EditText edt_search;
    /**
     * Debounce state for search: the handler holding the pending search and, in last_keystroke,
     * the time of the last text change in milliseconds.
     */
    Handler current_handler;
    long last_keystroke = 0;
    /**
     * Set only when the expandable list is built; search redraws through it.
     */
    GamesExpandableAdapter adapter;

    public String date;
    public ArrayList<ShortLeague> leagues;
    /**
     * Games keyed by league id. Search and clear_search look up each league's id here and iterate
     * the result, so every league in leagues needs a non-null entry.
     */
    public LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    public ArrayList<RemoteGame> all_games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gives the flat list adapter a non-null list when none was set.
        if (all_games == null)
            all_games = new ArrayList<>();

        initInterface();
        // The bet generator shortcut is hidden when the global flag equals 1; any other value
        // wires its click.
        if(GlobalSingleton.should_hide_betgen == 1)
            rootView.findViewById(R.id.bet_gen).setVisibility(View.GONE);
        else
            initBetGenerator();

        initPurchaseOptions();
    }

    private void initPurchaseOptions() {
        rootView.findViewById(R.id.img_vip).setOnClickListener(view ->
                addFragmentWithTag(new VIPContentFragment(), "vip_content", getBaseActivity()));
        rootView.findViewById(R.id.img_ads).setOnClickListener(view ->
                addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options", getBaseActivity()));
    }

    /**
     * The scroll listeners installed by initList refer to search views that initSearch only sets
     * afterwards, hence their null checks.
     */
    private void initInterface() {
        initSettings();
        initDate();
        initList();
        initSearch();
        initCalendar();
    }

    private void initSettings() {
        rootView.findViewById(R.id.settings).setOnClickListener(view ->
                addFragmentWithTag(new AppSettingsFragment(), "F_SETTINGS", getBaseActivity()));
    }

    private void initDate() {
        TextView txt_date = rootView.findViewById(R.id.date);
        // date is expected as yyyy-MM-dd and is shown as the day and short month name.
        txt_date.setText(AppUtils.formatDate(date, "yyyy-MM-dd", "dd MMM"));
    }

    private void initCalendar() {
        rootView.findViewById(R.id.calendar).setOnClickListener(view -> {
            showDatePicker();
        });
    }

    /**
     * Formats the current time, shifted by offset milliseconds, as yyyy-MM-dd in the default time
     * zone; it is only called with zero here.
     */
    private String getTodayFormatted(long offset) {
        Date today = new Date(System.currentTimeMillis() + offset);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(today);
    }

    private void showDatePicker() {
        // Without a date the picker starts on today, and that value is stored in date.
        if (date == null)
            date = getTodayFormatted(0);

        // date must be yyyy-MM-dd. The picker's month is zero-based, so month 03 is passed as 2,
        // and the callback adds 1 back before building the dash-separated string that is compared
        // with date.
        String[] date_share = date.split("-");
        int year = Integer.parseInt(date_share[0]);
        int month = Integer.parseInt(date_share[1]);
        int day = Integer.parseInt(date_share[2]);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                (view, year1, month1, day1) -> {
                    String selected_date = AppUtils.formatDate(year1, month1 + 1, day1, "-");
                    // Re-picking the current day does nothing. A new day is announced on the event
                    // bus and the F_GAMES fragment is cleared, leaving the reload to whatever
                    // handles the event.
                    if (!date.equalsIgnoreCase(selected_date)) {
                        EventBus.getDefault().post(new GamesDateChagedEvent(selected_date));
                        clearFragmentByTag("F_GAMES");
                    }
                }, year, month - 1, day);
        //set limit to 72 hours
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - (72 * 60
                * 60 * 1000));
        // 72 * 60 * 60 * 1000 is 259,200,000 ms, inside int range, so the int product does not
        // overflow before it is added to the long time.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + (72 * 60
                * 60 * 1000));
        datePickerDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppSettingsChangeEvent event) {
        // Empty handlers replace the expand and collapse listeners, so no group change made while
        // the list is rebuilt is saved to settings. initListExpandable installs real ones again;
        // the flat list path leaves them empty on the hidden view.
        showToast("refreshGames");
        listView.setOnGroupExpandListener(transientgroupPosition -> {
        });
        listView.setOnGroupCollapseListener(transientgroupPosition -> {
        });
        initList();
    }

    private void initList() {
        listView = rootView.findViewById(R.id.list);
        listView_all = rootView.findViewById(R.id.list_all);

        UserSettings s = SharedPrefsHandler.getUserSettings(getActivity());
        // Only SORT_LEAGUE_NAMES uses the expandable list; every other sort option shows the flat
        // list, and the unused view is hidden.
        if (s.sort_option == UserSettings.SORT_LEAGUE_NAMES) {
            listView.setVisibility(View.VISIBLE);
            listView_all.setVisibility(View.GONE);
            initListExpandable();
        } else {
            listView.setVisibility(View.GONE);
            listView_all.setVisibility(View.VISIBLE);
            initListAll();
        }
    }

    private void initListAll() {
        GamesAdapter adapter = new GamesAdapter(getActivity(), 0, all_games);
        adapter.setDateStr(AppUtils.formatDate(date, "yyyy-MM-dd", "dd MMM"));
        listView_all.setAdapter(adapter);

        View go_up = rootView.findViewById(R.id.go_up);
        go_up.setOnClickListener(view -> listView_all.smoothScrollToPosition(0));
        go_up.setVisibility(View.GONE);

        listView_all.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE) {
                    // user is scrolling, hide the keyboard
                    if (edt_search != null)
                        hideKeyboard(edt_search, getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-up button appears once the first visible row index passes 15, that is
                // from row 16 on, and hides again above it.
                if (firstVisibleItem > 15)
                    go_up.setVisibility(View.VISIBLE);
                else
                    go_up.setVisibility(View.GONE);
            }
        });

        listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GameDetailsFragment f = new GameDetailsFragment();
                // Uses the click position as an index into all_games, so rows must map one to one
                // onto all_games in order.
                f.match_id = "" + all_games.get(i).match_id;
                addFragmentWithTag(f, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private void initListExpandable() {
        // Row clicks go through this callback, which opens the details screen for the tapped
        // game's match id.
        adapter = new GamesExpandableAdapter(getActivity(), leagues, games, game -> {
            GameDetailsFragment f = new GameDetailsFragment();
            f.match_id = "" + game.match_id;
            addFragmentWithTag(f, "F_GAME_DETAILS", getBaseActivity());
        });

        adapter.setDateStr(AppUtils.formatDate(date, "yyyy-MM-dd", "dd MMM"));
        listView.setAdapter(adapter);
        // The adapter gets its list view before resortItems runs.
        adapter.parentList = listView;

        adapter.resortItems(true);

        // Each expand or collapse reloads the saved settings, records the league id, mirrors the
        // state on the ShortLeague and saves the JSON back, so the state survives rebuilds.
        // Reloading first keeps settings saved elsewhere in the meantime.
        listView.setOnGroupExpandListener(groupPosition -> {
            UserSettings s = SharedPrefsHandler.getUserSettings(getActivity());
            ShortLeague l = adapter.getLeagueByGroupIdx(groupPosition);
            s.expandLeague(l.id);
            l.collapsed = false;

            // save settings
            SharedPrefsHandler.saveUserSettings(s.toJSON(), getActivity());
        });

        listView.setOnGroupCollapseListener(groupPosition -> {
            UserSettings s = SharedPrefsHandler.getUserSettings(getActivity());
            ShortLeague l = adapter.getLeagueByGroupIdx(groupPosition);
            s.collapseLeague(l.id);
            l.collapsed = true;

            // save settings
            SharedPrefsHandler.saveUserSettings(s.toJSON(), getActivity());
        });

        View go_up = rootView.findViewById(R.id.go_up);
        go_up.setOnClickListener(view -> listView.smoothScrollToPosition(0));
        go_up.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (parent_search != null && parent_search.getVisibility() == View.VISIBLE) {
                    // user is scrolling, hide the keyboard
                    if (edt_search != null)
                        hideKeyboard(edt_search, getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 15)
                    go_up.setVisibility(View.VISIBLE);
                else
                    go_up.setVisibility(View.GONE);
            }
        });
    }

    private LinkedHashMap<Long, ArrayList<RemoteGame>> sortGames(LinkedHashMap<Long, ArrayList<RemoteGame>> games) {
        LinkedHashMap<Long, ArrayList<RemoteGame>> new_list = new LinkedHashMap<>();

        ArrayList<Integer> sorted_es = new ArrayList<>();
        ArrayList<Integer> sorted_rest = new ArrayList<>();

        for (Map.Entry<Long, ArrayList<RemoteGame>> entry : games.entrySet()) {
            Long key = entry.getKey();
            ArrayList<RemoteGame> list = entry.getValue();

        }
        return new_list;
    }

    private void initSearch() {
        search = rootView.findViewById(R.id.search);
        parent_search = rootView.findViewById(R.id.search_parent);
        edt_search = rootView.findViewById(R.id.search_edt);
        search.setOnClickListener(view -> {
            switchSearchState();
        });

        edt_search.setFocusableInTouchMode(true);
        edt_search.setFocusable(true);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A change within 400 ms of the previous one cancels its pending search, and each
                // change schedules a new one 400 ms later. Typing at 0 ms and again at 300 ms runs
                // a single search at 700 ms. After a gap over 400 ms the earlier search has
                // already run.
                if ((System.currentTimeMillis() - last_keystroke) < 400 && current_handler != null) {
                    current_handler.removeCallbacksAndMessages(null);
                }

                last_keystroke = System.currentTimeMillis();

                current_handler = new Handler();
                current_handler.postDelayed(() -> perform_search(charSequence.toString()), 400);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void perform_search(String term) {
        // Search only filters the expandable list; with no leagues, or while the flat list is
        // shown, it returns without changes.
        if (leagues == null) return;
        if (listView_all.getVisibility() == View.VISIBLE) return;

        // Fewer than two characters, including the empty text set when search closes, restores
        // every league and game.
        if (term.length() < 2) {
            clear_search();
            return;
        }

        // Matching is a case-insensitive substring test. A league that matches by name or country
        // shows all its games. Otherwise each game is shown only if a team name matches, and one
        // matching game also shows its league, so "ars" keeps an unmatched league visible only if
        // one of its teams contains it.
        for (ShortLeague l : leagues) {
            if (l.name.toLowerCase().contains(term.toLowerCase()) ||
                    l.country.toLowerCase().contains(term.toLowerCase())) {
                l.hidden = false;
                ArrayList<RemoteGame> iGames = games.get(l.id);
                for (RemoteGame game : iGames) {
                    game.hidden = false;
                }
            } else {
                l.hidden = true;

                ArrayList<RemoteGame> iGames = games.get(l.id);
                for (RemoteGame game : iGames) {
                    game.hidden = true;

                    if (game.match_hometeam_name.toLowerCase().contains(term.toLowerCase()) ||
                            game.match_awayteam_name.toLowerCase().contains(term.toLowerCase())) {
                        game.hidden = false;
                        l.hidden = false;
                    }
                }
            }
        }

        refreshGamesList();
    }

    private void clear_search() {
        for (ShortLeague l : leagues) {
            l.hidden = false;
            ArrayList<RemoteGame> iGames = games.get(l.id);
            for (RemoteGame game : iGames) {
                game.hidden = false;
            }
        }

        refreshGamesList();
    }

    private void refreshGamesList() {
        // Reached only while the expandable list is in use, because perform_search returns early
        // when the flat list is shown.
        adapter.notifyDataSetChanged();
    }

    private void switchSearchState() {
        // Closing clears the text, which fires the text watcher and, 400 ms later, clear_search,
        // so the expandable list shows everything again.
        if (parent_search.getVisibility() == View.GONE) {
            parent_search.setVisibility(View.VISIBLE);
            edt_search.append("");
            search.setImageResource(R.drawable.close);
            edt_search.requestFocus();
            showKeyboard(edt_search, getActivity());
        } else {
            parent_search.setVisibility(View.GONE);
            edt_search.setText("");
            search.setImageResource(R.drawable.search);
            edt_search.clearFocus();
            hideKeyboard(edt_search, getActivity());
        }
    }

    private void initBetGenerator() {
        // Wired only when the bet generator is not hidden.
        rootView.findViewById(R.id.img_bet_gen).setOnClickListener(view ->
                addFragmentWithTag(new BetGeneratorFragment(), "F_BET_GEN", getBaseActivity()));
    }
}
