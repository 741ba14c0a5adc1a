/*
 * Shows the given pay choices as a plain list in a dialog fragment. A tap reports the row index,
 * which is also the index into the choice list, to the host activity. The host activity must
 * implement OnChoiceSelectedListener.
 */
package com.lormebex.sdk.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lormebex.sdk.bean.PayChoice;

import java.util.List;

/**
 * Lists the pay choices by name; a pick goes to the host activity, closing without one to the
 * close listener.
 */
public class PayChoiceDialog extends DialogFragment {

    public interface OnChoiceSelectedListener {
        void onPaymentChoiceSelected(int which);
    }

    public interface OnCloseListener {
        void onClose(DialogInterface dialog, boolean isCancel);
    }

    /**
     * Kept in fields, not in the fragment's arguments, so newInstance is the only way they are
     * filled.
     */
    private List<PayChoice> choices;
    private OnCloseListener closeListener;

    public static PayChoiceDialog newInstance(List<PayChoice> choices, OnCloseListener closeListener) {
        PayChoiceDialog dialog = new PayChoiceDialog();
        dialog.choices = choices;
        dialog.closeListener = closeListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = choices.get(i).getName();
        }
        // The host activity is cast when an item is tapped; an activity that does not implement
        // the listener fails with a ClassCastException then.
        return new AlertDialog.Builder(getActivity()).setItems(names, (dialog, which) ->
                ((OnChoiceSelectedListener) getActivity()).onPaymentChoiceSelected(which)).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // isCancel is always true here; tapping an item closes the dialog without calling
        // onCancel.
        closeListener.onClose(dialog, true);
    }
}
