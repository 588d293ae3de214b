/*
 * Shows a web page inside a WebView with an optional title. Callers set url and title on the
 * instance before it is attached, and initContent reads them once in onActivityCreated.
 */
package com.syrafen.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

public class TextFragment extends BaseFragment {

    public String url = null;
    public String title = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_fragment_txt_w, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initContent();
    }

    private void initContent() {
        // With url left null the fragment shows only its empty layout, because no view is touched.
        if (url==null) return;

        WebView web = rootView.findViewById(R.id.web);
        web.loadUrl(url);

        TextView txt_title = rootView.findViewById(R.id.title);
        // A null title hides the title view entirely rather than showing empty text.
        if (title==null) { txt_title.setVisibility(View.GONE); }
        else {
            txt_title.setText(title);
        }

        web.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("pp_back.html"))
                    view.loadUrl("https://betgen-service.example/clients/demo/apps/aiapp3/pp_back.html");
                else
                if (url.contains("back.action"))
                    view.loadUrl("https://betgen-service.example/clients/demo/apps/aiapp3/ad.html");
                // Returning true for every URL stops the WebView from following links itself; only
                // links containing the two markers above load a fixed page, and any other link
                // does nothing.
                return true;
            }

        });
    }
}
