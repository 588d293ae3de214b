/*
 * Shows one news item with its text, image and an open button, plus a back button that defers to
 * the activity's back handling. The item is set in news by the menu fragment. It is saved as Gson
 * JSON under "news" in onSaveInstanceState and read back in onActivityCreated before initContent
 * uses it.
 */
package com.syrafen.apps.sdk.sy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.sy.storage.SyNews;
import com.syrafen.apps.sdk.ui.base.BaseFragment;
import com.squareup.picasso.Picasso;

public class SyndicateNewsFragment extends BaseFragment {

    public SyNews news;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.z_sy_news_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A screen that the framework recreates gets its news back from the saved state.
        if (savedInstanceState != null)
            news = new Gson().fromJson(savedInstanceState.getString("news"), SyNews.class);
        initContent();
    }

    /**
     * The key "news" must match the one onActivityCreated reads, or a recreated screen would have
     * no item.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("news", new Gson().toJson(news));
    }

    private void initContent() {
        rootView.findViewById(R.id.back).setOnClickListener((View v) -> {
            getActivity().onBackPressed();
        });
        TextView txt = rootView.findViewById(R.id.txt);
        txt.setText(news.text);
        ImageView img = rootView.findViewById(R.id.img);
        // An empty image string is not loaded, as Picasso refuses it.
        if (news.image != null && news.image.length() > 0)
            Picasso.get().load(news.image).into(img);
        // The open button starts hidden and is shown only for a non-empty store_url. The click
        // then passes that url to AppUtils.openMarketIntent.
        TextView open = rootView.findViewById(R.id.open);
        open.setVisibility(View.GONE);
        if (news.store_url != null && news.store_url.length() > 0) {
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener((View v)->AppUtils.openMarketIntent(news.store_url, getBaseActivity()));
        }
    }
}
