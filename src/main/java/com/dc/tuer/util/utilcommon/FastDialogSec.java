package com.dc.tuer.util.utilcommon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A plain list dialog (e.g. take photo / choose from album / cancel). A tap on an item closes it
 * and hands the item's index to the listener.
 */
public class FastDialogSec extends DialogFragment {
    private static final String ARG_ITEMS = "items";
    private DialogInterface.OnClickListener listener;

    public static FastDialogSec showListDialog(String[] items) {
        FastDialogSec dialog = new FastDialogSec();
        Bundle bundle = new Bundle();
        bundle.putStringArray(ARG_ITEMS, items);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void show(FragmentManager manager, DialogInterface.OnClickListener listener) {
        this.listener = listener;
        show(manager, "FastDialogSec");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(getArguments().getStringArray(ARG_ITEMS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A dialog rebuilt after a configuration change has lost its listener and
                        // only closes.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .create();
    }
}
