/*
 * Lists the choices in Const.SIM_API_SELECTION, marks the one stored under SIM_API_METHOD, and
 * reports a tap to the target fragment through onActivityResult. Stored values are offset by one
 * from list positions: position i stands for stored value i - 1.
 */
package com.zenlara.shop.wallet.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.R;

public final class SimApiSelectDialogFragment extends DialogFragment {

    @NonNull
    public static DialogFragment createDialogFragment(@NonNull final Fragment targetFragment, final int requestCode) {
        DialogFragment dialog = new SimApiSelectDialogFragment();
        dialog.setTargetFragment(targetFragment, requestCode);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // With nothing saved the default is -1, which marks position 0; a stored value of 1 marks
        // position 2.
        int selectedId = BaseApplication.getAppPreferences().getInt("SIM_API_METHOD", -1);
        String[] items = new String[Const.SIM_API_SELECTION.length];
        for (int i = 0; i < Const.SIM_API_SELECTION.length; i++) {
            if (i == (selectedId + 1)) {
                items[i] = getString(R.string.sim_api_current_marker) + getString(Const.SIM_API_SELECTION[i]);
            } else {
                items[i] = getString(Const.SIM_API_SELECTION[i]);
            }

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.dialog_titile_sim_api_select)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The dialog is dismissed before the result is delivered, so the target
                        // can react without this dialog still on screen.
                        dismiss();
                        if (getTargetFragment() != null) {
                            Intent intent = new Intent();
                            // The factory sets no arguments, so the intent usually carries no
                            // extras.
                            if (getArguments() != null) {
                                intent.putExtras(getArguments());
                            }
                            // which - 1 turns the tapped position back into the stored value, and
                            // it is sent as resultCode; for example, tapping position 0 sends -1.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), which - 1, intent);
                        }
                    }
                });
        return builder.create();
    }

}
