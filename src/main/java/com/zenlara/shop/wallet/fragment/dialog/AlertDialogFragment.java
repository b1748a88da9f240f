/*
 * Builds a non-cancelable message dialog from values that the static factory packs into the
 * arguments: a request code, a dialog type, a string resource id for the message and optional
 * extra data. onCreateDialog reads these values back and adds one button for type 0, or two
 * buttons for types 1 and 2. Each button passes the request code, the pressed button's which value
 * and the data to the listener that the base class takes from the attaching activity. Because the
 * values live in the arguments Bundle, they are still there when the framework recreates the
 * fragment.
 */
package com.zenlara.shop.wallet.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zenlara.shop.wallet.R;

/**
 * 通知用ダイアログ.
 */
public final class AlertDialogFragment extends BaseAlertDialogFragment {
    private static final String CLASS_NAME = "ConnectivityAlertDialogFragment";

    /** ダイアログの種類 通知. */
    public static final int DIALOG_TYPE_ALERT = 0;
    /** ダイアログの種類 確認(OK/キャンセル). */
    public static final int DIALOG_TYPE_CONFIRM_OK_CANCEL = 1;
    /** ダイアログの種類 確認(Yes/戻る). */
    public static final int DIALOG_TYPE_CONFIRM_YES_BACK = 2;

    /**
     * The factory writes these keys and onCreateDialog reads them, so renaming a key on only one
     * side silently loses that value.
     */
    private static final String KEY_REQUEST_CODE = "KEY_REQUEST_CODE";
    private static final String KEY_DIALOG_TYPE = "KEY_DIALOG_TYPE";
    private static final String KEY_MESSAGE_ID = "KEY_MESSAGE_ID";
    private static final String KEY_DATA = "KEY_DATA";

    /**
     * ダイアログフラグメント作成.
     * ダイアログの種類はOKボタンのみの通知用とする
     *
     * @param requestCode 判別用リクエストコード
     * @param messageId 文言ID
     * @return {@link DialogFragment}
     */
    @NonNull
    public static DialogFragment createDialogFragment(final int requestCode, final int messageId) {
        // Delegates with DIALOG_TYPE_ALERT and no data, so the dialog shows a single OK button and
        // the listener receives null as its data.
        return createDialogFragment(requestCode, messageId, DIALOG_TYPE_ALERT, null);
    }

    /**
     * ダイアログフラグメント作成.
     *
     * @param requestCode 判別用リクエストコード
     * @param messageId 文言ID
     * @param dialogType ダイアログ種別
     * @param data 付加データ
     * @return {@link DialogFragment}
     */
    @NonNull
    public static DialogFragment createDialogFragment(final int requestCode, final int messageId, final int dialogType,
                                                      @Nullable final String data) {
        Bundle args = new Bundle();
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putInt(KEY_DIALOG_TYPE, dialogType);
        args.putInt(KEY_MESSAGE_ID, messageId);
        // The key is only written when data is given; for a missing key, getString in
        // onCreateDialog returns null.
        if (data != null) {
            args.putString(KEY_DATA, data);
        }
        DialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // These defaults apply only when the fragment has no arguments: an empty message, request
        // code -1 and the single-button alert type.
        String message = "";
        int requestCode = -1;
        int dialogType = DIALOG_TYPE_ALERT;
        String data = null;

        Bundle args = getArguments();
        if (args != null) {
            // The stored id is turned into text here, so it must name a string resource that
            // exists.
            message = getString(args.getInt(KEY_MESSAGE_ID));
            requestCode = args.getInt(KEY_REQUEST_CODE);
            dialogType = args.getInt(KEY_DIALOG_TYPE);
            data = args.getString(KEY_DATA);
        }
        // With cancel disabled, the back key and touches outside the dialog do nothing, so the
        // dialog ends only through a button that reports to the listener.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(message);

        // The anonymous listeners below need effectively final values, and the originals are
        // reassigned above, so final copies are taken here.
        final int requestCode1 = requestCode;
        final String data1 = data;

        // A type outside the three constants falls to default and gets no buttons at all.
        switch (dialogType) {
            case DIALOG_TYPE_ALERT:
                builder.setPositiveButton(getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                                // The listener is null if the activity does not implement
                                // OnClickListener, or after detach; the press then only closes the
                                // dialog. The boolean the listener returns is ignored here.
                                if (mOnClickListener != null) {
                                    mOnClickListener.onClick(requestCode1, which, data1);
                                }
                            }
                        });
                break;

            // The listener tells the two buttons apart only by which:
            // DialogInterface.BUTTON_POSITIVE for OK and BUTTON_NEGATIVE for Cancel.
            case DIALOG_TYPE_CONFIRM_OK_CANCEL:
                builder.setPositiveButton(getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                                if (mOnClickListener != null) {
                                    mOnClickListener.onClick(requestCode1, which, data1);
                                }
                            }
                        }).setNegativeButton(getString(R.string.dialog_button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                                if (mOnClickListener != null) {
                                    mOnClickListener.onClick(requestCode1, which, data1);
                                }
                            }
                        });
                break;

            // Same wiring as the OK/Cancel case, with the labels Yes and Back.
            case DIALOG_TYPE_CONFIRM_YES_BACK:
                builder.setPositiveButton(getString(R.string.dialog_button_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                                if (mOnClickListener != null) {
                                    mOnClickListener.onClick(requestCode1, which, data1);
                                }
                            }
                        }).setNegativeButton(getString(R.string.dialog_button_back),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull final DialogInterface dialog, final int which) {
                                if (mOnClickListener != null) {
                                    mOnClickListener.onClick(requestCode1, which, data1);
                                }
                            }
                        });
                break;

            default:
                break;
        }
        return builder.create();
    }
}
