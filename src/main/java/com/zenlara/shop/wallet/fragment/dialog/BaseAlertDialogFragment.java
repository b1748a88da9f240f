package com.zenlara.shop.wallet.fragment.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * ダイアログ用ベース.
 */
public abstract class BaseAlertDialogFragment extends AppCompatDialogFragment {
    /**
     * Each subclass reports events to its host activity through mOnClickListener.
     */
    private static final String CLASS_NAME = "BaseAlertDialogFragment";

    /**
     * ダイアログでのイベント通知用の listener.
     * 呼び出し元のActivityがこのリスナーを実装している場合に通知します。
     * @see OnClickListener
     */
    protected volatile OnClickListener mOnClickListener;

    /**
     * ダイアログでのイベント通知用の listener.
     * 呼び出し元のActivityがこのリスナーを実装している場合に通知します。
     */
    public interface OnClickListener {
        /**
         * ダイアログでのイベント通知用.
         *
         * @param requestCode 判別用リクエストコード
         * @param which 押下されたボタン
         * @param data 付加データ
         * @return true のとき dismiss() を呼び出す場合がある.
         */
        boolean onClick(int requestCode, int which, String data);
    }

    @Override
    public void onAttach(@NonNull final Activity activity) {
        // Before API 23 only onAttach(Activity) is called, so the listener is picked up here.
        super.onAttach(activity);
        // API 23 未満では onAttach(Context) が呼ばれないため
        if (Build.VERSION.SDK_INT < 23) {
            onAttachContext(activity);
        }
    }

    @Override
    @TargetApi(23)
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        // From API 23 this overload is called, so the listener is set here.
        onAttachContext(context);
    }

    /**
     * Contextをリスナーとして保持します.
     * @param context コンテキスト
     */
    private void onAttachContext(@NonNull final Context context) {
        // A host that does not implement OnClickListener leaves the listener null and its clicks
        // are dropped.
        if (context instanceof OnClickListener) {
            mOnClickListener = (OnClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the detached activity from being called or held.
        mOnClickListener = null;
        // A dialog whose activity closed before it reached onResume no longer blocks later shows.
        isShowing = false;
    }

    // show() の多重呼出防止用
    protected static volatile boolean isShowing;

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // The flag is static, so it blocks a second show of any subclass until some dialog reaches
        // onResume or is detached.
        if (!isShowing) {
            isShowing = true;
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                // If show throws, the flag is reset so later calls can still open a dialog, and
                // the exception is not passed on.
                isShowing = false;
            }
        }
    }

    /**
     * show() の多重呼出防止フラグを解除する.
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Once a dialog is visible, new show calls are accepted again.
        isShowing = false;
        super.onResume();
    }
}
