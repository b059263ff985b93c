package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the SimpleArcLoader library's loading dialog, which no registry here serves: a
 * dialog with a spinning progress indicator above the configured text.
 */
public class SimpleArcDialog extends Dialog {
    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Only config.text is used here, whereas the library's dialog also draws its arc loader in
     * config's style.
     */
    public void setConfiguration(ArcConfiguration config) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(config.text);
        layout.addView(text);
        setContentView(layout);
    }
}
