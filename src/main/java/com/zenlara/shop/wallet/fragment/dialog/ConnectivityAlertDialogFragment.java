/*
 * Shows a fixed, non-cancelable "network not connected" message with one OK button and lets the
 * attaching activity's listener decide whether a press closes it. The factory stores only a
 * request code. onCreateDialog replaces the OK button's default click handling once the dialog is
 * shown, so presses reach this fragment's onClick. That method dismisses the dialog when the
 * listener returns true or throws, or when there is no listener.
 */
package com.zenlara.shop.wallet.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.zenlara.shop.wallet.R;

/**
 * ネットワーク未接続の通知ダイアログ.
 */
public final class ConnectivityAlertDialogFragment extends BaseAlertDialogFragment implements View.OnClickListener {
    private static final String CLASS_NAME = "ConnectivityAlertDialogFragment";

    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";

    /**
     * ダイアログフラグメント作成.
     *
     * @param requestCode 判別用リクエストコード
     * @return {@link DialogFragment}
     */
    @NonNull
    public static DialogFragment createDialogFragment(final int requestCode) {
        Bundle args = new Bundle();
        args.putInt(KEY_REQUEST_CODE, requestCode);
        DialogFragment dialog = new ConnectivityAlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        setCancelable(false);
        // The positive button gets a null listener for now, because AlertDialog.getButton only
        // returns the button once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.network_not_connected_login))
                .setPositiveButton(getString(R.string.dialog_button_ok), null)
                .create();

        // OKボタン押下で自動的に閉じないよう、このフラグメントをリスナーに設定
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button btn = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Setting the View's own click listener bypasses AlertDialog's handler, which
                // would otherwise dismiss the dialog on every press.
                btn.setOnClickListener(ConnectivityAlertDialogFragment.this);
            }
        });
        return dialog;
    }

    @Override
    public void onClick(final View v) {
        if (mOnClickListener != null) {
            Bundle args = getArguments();
            // -1 is sent as the request code if the fragment has no arguments.
            int requestCode = -1;
            if (args != null) {
                requestCode = args.getInt(KEY_REQUEST_CODE);
            }
            try {
                // If the listener returns false, the dialog stays open and can be pressed again.
                if (mOnClickListener.onClick(requestCode, AlertDialog.BUTTON_POSITIVE, null)) {
                    dismiss();
                }
            } catch (Exception e) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }
}
