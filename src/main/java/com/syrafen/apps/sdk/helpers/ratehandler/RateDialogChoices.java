/*
 * Shows a title-less dialog with a transparent window background. Its submit button passes the
 * current choice, which starts at 0, to the listener and then closes the dialog.
 */
package com.syrafen.apps.sdk.helpers.ratehandler;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.syrafen.apps.aiapp.R;

public class RateDialogChoices extends Dialog {
    private RateDialogChoicesListeners listeners;
    private int currentChoice = 0;
    Context context;

    public RateDialogChoices(Context ctx) {
        super(ctx);
        context = ctx;
    }

    /**
     * Must be called before submit is tapped, because the handler calls listeners without a null
     * check. Returns this so show() can be chained.
     */
    public RateDialogChoices setListeners(RateDialogChoicesListeners l) {
        listeners = l;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setContentView(R.layout.z_sy_rate_dialog_choices_b);

        findViewById(R.id.btn_submit).setOnClickListener(view -> {
            listeners.onSubmit(currentChoice);
            cancel();
        });
    }

    public interface RateDialogChoicesListeners {
        void onSubmit(int choice);
    }
}
