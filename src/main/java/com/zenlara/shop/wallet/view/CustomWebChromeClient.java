/*
 * Handles JavaScript dialogs and new-window requests for a WebView by turning them into native
 * dialogs or Android intents. An alert shows an OK dialog, a confirm whose message starts with
 * "confirmation" shows the purchase dialog with that word removed, and any other confirm shows a
 * yes/no dialog; each button answers the page through its JsResult, and none of the dialogs can be
 * cancelled, so the script waits until a button is tapped. New windows are never created inside
 * the WebView: their URL is opened in another app, or for agreement.pdf handed to MainActivity
 * after a storage-permission check.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.utility.PermissionUtil;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Every dialog is built on this Context, so it has to be one that can show windows, such as an
     * Activity.
     */
    private Context mContext;

    public CustomWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {

        MainActivity.hideIndicator();
        showOkDialog(message, jsResult);

        // Returning true tells the WebView this client handles the alert, so no default dialog
        // appears and the script stays paused until the OK button calls confirm.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {

        // 課金モジュールからの確認
        if (handleAsPurchaseFlow(message, jsResult)) {
            // The purchase dialog is already showing and will answer jsResult, so the plain yes/no
            // dialog must not appear as well.
            return true;
        }

        // いいえ/はいダイアログを表示
        showYesNoDialog(message, jsResult);
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isUserGesture, boolean isUserTriggered, Message resultMsg) {

        String unparsedUrl = view.getHitTestResult().getExtra();
        // A window opened by a script, not by a tapped link, has no URL here and opens nothing.
        if (unparsedUrl == null) {
            return false;
        }
        String url = Uri.parse(unparsedUrl).toString();

        Context context = view.getContext();

        // hisbrowse スキームのURLはブラウザアプリで開く
        if (url.startsWith("hisbrowsehttp:") || url.startsWith("hisbrowsehttps:")) {

            // 先頭の hisbrowse を取り除いたURLを作成
            url = url.substring("hisbrowse".length());

            // Removing the nine-character "hisbrowse" prefix turns "hisbrowsehttps:..." into an
            // ordinary "https:..." URL, which is handed to whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);

            // Returning false tells the WebView that no window was created, so resultMsg is never
            // sent and the current page stays in place.
            return false;
        }

        // PDFの場合はダウンロード処理
        if (url.endsWith("agreement.pdf")) {

            // PDFダウンロード＆表示処理
            Const.Toast.show(url);

            // Relies on the static MainActivity instance rather than the WebView's context;
            // without the write permission the request is made instead, and the display is left to
            // the activity's permission callback.
            MainActivity activity = MainActivity.getInstance();
            if (PermissionUtil.checkPermissionWriteExternalStorage(activity)) {

                // 表示
                activity.showAgreementPdf();

            } else {

                // 権限リクエスト（確認結果はonRequestPermissionsResultへ返ってくる）
                PermissionUtil.requestPermissionWriteExternalStorage(activity, MainActivity.REQUEST_CODE_STORAGE_PERMISSION);
            }

            return false;
        }

        // Every other link is opened outside the app from the raw hit-test string; as in the
        // branches above, false means no window was created.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(unparsedUrl)));

        return false;
    }

    private boolean handleAsPurchaseFlow(String message, JsResult result) {

        final String PREFIX = "confirmation";

        // Messages without the prefix return false so that onJsConfirm falls back to the ordinary
        // yes/no dialog.
        if (!message.startsWith(PREFIX)) {
            return false;
        }

        // replace removes every occurrence of the prefix, not only the leading one;
        // "confirmationBuy now?" is shown as "Buy now?".
        String replaced = message.replace(PREFIX, "");
        showPurchaseYesNoDialog(replaced, result);

        return true;
    }

    private void showOkDialog(String message, final JsResult jsResult) {

        // setCancelable(false) stops back or outside taps from dismissing the dialog, which would
        // leave jsResult unanswered and the page paused.
        final Context context = mContext;

        // OKダイアログを表示
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialog_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // JSファイルに返信
                                jsResult.confirm();
                            }
                        })
                .show();
    }

    private void showYesNoDialog(String message, final JsResult jsResult) {

        // Yes calls confirm, so the page's confirm() returns true; No calls cancel, so it returns
        // false.
        final Context context = mContext;

        // いいえ/はいダイアログを表示
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialog_button_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // JSファイルに返信
                                jsResult.confirm();
                            }
                        })
                .setNegativeButton(context.getString(R.string.dialog_button_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // JSファイルに返信
                                jsResult.cancel();
                            }
                        })
                .show();
    }

    private void showPurchaseYesNoDialog(String message, final JsResult jsResult) {

        // Same as the yes/no dialog, except that Yes also shows MainActivity's progress indicator
        // before confirming; onJsAlert hides it again when the next alert arrives.
        final Context context = mContext;

        // はいいいえダイアログを表示
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.dialog_button_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // ProgressIndicatorを表示
                                MainActivity.showIndicator();

                                // JSファイルに返信
                                jsResult.confirm();
                            }
                        })
                .setNegativeButton(context.getString(R.string.dialog_button_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // JSファイルに返信
                                jsResult.cancel();
                            }
                        })
                .show();
    }
}
