/*
 * Shows a three-tab menu (about, news, apps) for the Syndicate placed in sy before the fragment is
 * attached. onActivityCreated runs initHeader, which finds the tab views. It then selects the apps
 * tab and wires the tab clicks, and initContent fills the tabs. initContent first clears is_new
 * for items already marked viewed in preferences, then fills the about text and both grids and
 * sets the tab badges. While a grid scrolls, each visible new item is marked viewed after five
 * seconds: the flag is stored, the item's is_new is cleared and the badge is recomputed. When
 * scrolling stops, the adapter redraws so cell markers match.
 */
package com.syrafen.apps.sdk.sy.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.sy.storage.BaseSyObject;
import com.syrafen.apps.sdk.sy.storage.SyApp;
import com.syrafen.apps.sdk.sy.storage.SyNews;
import com.syrafen.apps.sdk.sy.storage.Syndicate;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

public class SyndicateMainMenuFragment extends BaseFragment {
    TextView tx_about;
    TextView tx_news;
    TextView tx_apps;
    ImageView img_new_news;
    ImageView img_new_apps;
    /**
     * Set by SyndicateWrapper.showSyndicate before the commit. Nothing in this class restores it,
     * and when it is null initContent leaves the tabs empty.
     */
    public Syndicate sy;
    View container_about;
    View container_news;
    View container_apps;
    GridView grid_apps;
    GridView grid_news;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.z_sy_main_fragment, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeader();
    }

    /**
     * The view lookups must come first, because initActions selects a tab through these fields and
     * initContent's badge checks use img_new_apps and img_new_news.
     */
    private void initHeader() {
        tx_about = rootView.findViewById(R.id.tx_about);
        tx_news = rootView.findViewById(R.id.tx_news);
        tx_apps = rootView.findViewById(R.id.tx_apps);
        img_new_news = rootView.findViewById(R.id.img_new_news);
        img_new_apps = rootView.findViewById(R.id.img_new_apps);

        container_about = rootView.findViewById(R.id.container_about);
        container_news = rootView.findViewById(R.id.container_news);
        container_apps = rootView.findViewById(R.id.container_apps);
        initNew();
        initActions();
        initContent();
    }

    private void initNew() {
    }

    /**
     * Syncing is_new with stored flags must come before the adapters and badge checks. Otherwise
     * items seen in an earlier session would show as new.
     */
    private void initContent() {
        if (sy == null) {
            return;
        }
        checkAllSyNewDataSource();
        initContentAbout();
        initContentApps();
        initContentNews();
        checkAllAppsSeen();
        checkAllNewsSeen();
    }

    /**
     * Only a stored flag of 1 clears is_new. Items never marked keep whatever is_new the JSON gave
     * them.
     */
    private void checkAllSyNewDataSource() {
        for (BaseSyObject app : sy.apps) {
            if (MediaViewedHelper.getMediaViewed("" + app.id, getActivity()) == 1) {
                app.is_new = 0;
            }
        }
        for (BaseSyObject newsItem : sy.news) {
            if (MediaViewedHelper.getMediaViewed("" + newsItem.id, getActivity()) == 1) {
                newsItem.is_new = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initContentApps() {
        grid_apps = rootView.findViewById(R.id.gridview);
        grid_apps.setAdapter(new SyGridViewAdapter(getActivity(), 0, sy.apps));

        // The grid position indexes sy.apps directly, since the adapter was built from the same
        // array.
        grid_apps.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            AppUtils.openMarketIntent(sy.apps[position].store_url, getActivity());
        });
        grid_apps.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The delayed tasks change is_new without telling the adapter. Redrawing on idle is
            // what removes the new markers from visible cells.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ((ArrayAdapter) grid_apps.getAdapter()).notifyDataSetChanged();
                }
            }

            // Every scroll callback walks all visible positions. Until an item's delayed task runs
            // and clears is_new, each callback posts another task for it, and each task repeats
            // the same write.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int first = grid_apps.getFirstVisiblePosition();
                int last = grid_apps.getLastVisiblePosition();

                for (int i = first; i <= last; i++) {
                    didViewAppCellAtIndex(i);
                }
            }
        });
    }

    private void initContentNews() {
        grid_news = rootView.findViewById(R.id.gridview_news);
        grid_news.setAdapter(new SyGridViewAdapterNews(getActivity(), 0, sy.news));
        // Opens the tapped item's details; the position indexes sy.news, the array behind the
        // adapter.
        grid_news.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            openNewsDetailsFragment(sy.news[position]);
        });
        grid_news.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ((ArrayAdapter) grid_news.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int first = grid_news.getFirstVisiblePosition();
                int last = grid_news.getLastVisiblePosition();
                for (int i = first; i <= last; i++) {
                    didViewNewsCellAtIndex(i);
                }
            }
        });
    }

    /**
     * The item is marked five seconds after it is first reported visible, whether or not it is
     * still on screen by then. The Handler is created on the UI thread, so the task runs there.
     * The activity checks skip the write once the screen is gone or closing.
     */
    private void didViewAppCellAtIndex(int i) {
        SyApp app = sy.apps[i];
        if (app.is_new == 1) {
            new Handler().postDelayed(() -> {
                try {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (activity.isFinishing()){
                        return;
                    }
                    app.is_new = 0;
                    MediaViewedHelper.setMediaViewed(app.id, activity);
                    checkAllAppsSeen();
                } catch (Exception ex) {

                }
            }, 5000L);
        }
    }

    /**
     * Same as the app tracking, but stores the news id and recomputes the news badge.
     */
    private void didViewNewsCellAtIndex(int i) {
        SyNews news = sy.news[i];
        if (news.is_new == 1) {
            new Handler().postDelayed(() -> {
                try {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (activity.isFinishing()){
                        return;
                    }
                    news.is_new = 0;
                    MediaViewedHelper.setMediaViewed(news.id, getActivity());
                    checkAllNewsSeen();
                } catch (Exception ex) {

                }
            }, 5000L);
        }
    }

    /**
     * The badge shows when the sum of is_new over the apps is non-zero. For example, values 1, 0,
     * 1 give 2, so the badge is visible; all zeros hide it.
     */
    private void checkAllAppsSeen() {
        int cnt = 0;
        for (BaseSyObject app : sy.apps) {
            cnt += app.is_new;
        }
        if (cnt == 0) {
            img_new_apps.setVisibility(View.INVISIBLE);
        } else {
            img_new_apps.setVisibility(View.VISIBLE);
        }
    }

    private void checkAllNewsSeen() {
        int cnt = 0;
        for (BaseSyObject newsItem : sy.news) {
            cnt += newsItem.is_new;
        }
        if (cnt == 0) {
            img_new_news.setVisibility(View.INVISIBLE);
        } else {
            img_new_news.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the details screen into R.id.container over the menu. The "SY_NEWS" back-stack entry
     * makes back return to the menu.
     */
    private void openNewsDetailsFragment(SyNews syNews) {
        SyndicateNewsFragment newsFragment = new SyndicateNewsFragment();
        newsFragment.news = syNews;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, newsFragment);
        fragmentTransaction.addToBackStack("SY_NEWS");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Html.fromHtml ignores plain newlines, so each one is turned into <br> first. For example,
     * "a\nb" shows as two lines.
     */
    private void initContentAbout() {
        TextView txt = rootView.findViewById(R.id.txt_about);
        txt.setText(Html.fromHtml(sy.about.replace("\n", "<br>")));
    }

    /**
     * selectApps runs before any click, so the apps tab is the default selection.
     */
    private void initActions() {
        selectApps();
        tx_about.setOnClickListener(view -> {
            selectAbout();
        });
        tx_news.setOnClickListener(view -> {
            selectNews();
        });
        tx_apps.setOnClickListener(view -> {
            selectApps();
        });
    }


    private void selectAbout() {
        unselectAll();
        tx_about.setTextColor(Color.BLACK);
        tx_about.setBackgroundResource(R.drawable.round_white_full);
        container_about.setVisibility(View.VISIBLE);
    }

    private void selectNews() {
        unselectAll();
        tx_news.setTextColor(Color.BLACK);
        tx_news.setBackgroundResource(R.drawable.round_white_full);
        container_news.setVisibility(View.VISIBLE);
    }

    private void selectApps() {
        unselectAll();
        tx_apps.setTextColor(Color.BLACK);
        tx_apps.setBackgroundResource(R.drawable.round_white_full);
        container_apps.setVisibility(View.VISIBLE);
    }

    /**
     * Each select method calls this first to reset all three tabs to the white-outline style and
     * hide all containers. After that, the one it highlights is the only visible container.
     */
    private void unselectAll() {
        tx_about.setTextColor(Color.WHITE);
        tx_about.setBackgroundResource(R.drawable.round_white_stroke);
        tx_news.setTextColor(Color.WHITE);
        tx_news.setBackgroundResource(R.drawable.round_white_stroke);
        tx_apps.setTextColor(Color.WHITE);
        tx_apps.setBackgroundResource(R.drawable.round_white_stroke);
        hideAll();
    }

    private void hideAll() {
        container_about.setVisibility(View.GONE);
        container_news.setVisibility(View.GONE);
        container_apps.setVisibility(View.GONE);
    }
}
