/*
 * An uncancelable progress-spinner dialog. show builds and displays one and returns it, and that
 * return value is the only handle for dismissing it.
 */
package com.lormebex.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner that the user cannot dismiss.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // The back key cannot dismiss it.
        setCancelable(false);
    }

    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        return dialog;
    }
}
