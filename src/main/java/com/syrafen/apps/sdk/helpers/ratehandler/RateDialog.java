/*
 * Shows a title-less dialog with a transparent window and five tappable stars. Tapping a star
 * fills it and every star before it, and records that count as the rating. The later and submit
 * buttons report the current rating to the listener given through setListeners, then close the
 * dialog.
 */
package com.syrafen.apps.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syrafen.apps.aiapp.R;

public class RateDialog extends Dialog {
    private RateDialogListeners listeners;
    /**
     * Holds -1 until onCreate's first refreshRatingStars call sets it to 0. After that it is the
     * number of filled stars, from 0 to 5.
     */
    private int currentRating = -1;
    Context context;

    public RateDialog(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * Must be called before a button is tapped, because both click handlers call listeners without
     * a null check. Returns this so show() can be chained.
     */
    public RateDialog setListeners(RateDialogListeners l) {
        listeners = l;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_popup_b);

        ImageView[] startList = new ImageView[]{findViewById(R.id.img_s1), findViewById(R.id.img_s2), findViewById(R.id.img_s3), findViewById(R.id.img_s4), findViewById(R.id.img_s5)};

        refreshRatingStars(startList, 0);
        for (int i = 0; i < startList.length; i++) {
            // Copies the loop index for the lambda, so the star at index 2 sets the rating to 3.
            int finalI = i;
            startList[i].setOnClickListener(v -> refreshRatingStars(startList, finalI + 1));
        }

        findViewById(R.id.btn_later).setOnClickListener(v -> {
            listeners.onCancel(currentRating);
            cancel();
        });

        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            if (currentRating != -1) {
                listeners.onSubmit(currentRating);
                cancel();
            }
        });
    }

    /**
     * Position 3 fills the stars at indices 0 to 2 and empties indices 3 and 4. Position 0 empties
     * all five.
     */
    private void refreshRatingStars(ImageView[] currentStars, int position) {
        currentRating = position;
        for (int i = 0; i < currentStars.length; i++) {
            currentStars[i].setVisibility(View.VISIBLE);
            if (i < position) currentStars[i].setImageResource(R.drawable.star);
            else currentStars[i].setImageResource(R.drawable.star_empty);
        }
    }

    public interface RateDialogListeners {
        void onSubmit(int rating);
        void onCancel(int rating);
    }
}
