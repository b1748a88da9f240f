/*
 * Intercepts links in a WebView and turns custom URL schemes into app actions; all other URLs load
 * as usual. A "hisbrowse" web URL opens in an external app, "rmappsetuserinfo:" gives the page the
 * stored IDs or asks for login, "hislogout:" clears the account, an "agreement.pdf" link opens the
 * PDF viewer, and "rmappsimapiselect:" shows a selection dialog. With the no-argument constructor
 * the login and dialog steps are skipped.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.fragment.dialog.SimApiSelectDialogFragment;
import com.zenlara.shop.wallet.utility.AccountUtil;
import com.zenlara.shop.wallet.utility.NetworkUtil;

public class HisBrowseWebViewClient extends WebViewClient {
    private static final String TAG_SIM_API_SAELECT_DIALOG = "TAG_SIM_API_SAELECT_DIALOG";
    private static final String CLASS_NAME = "HisBrowseWebViewClient";
    /**
     * Hosts the login screen and gets the dialog result; null with the no-argument constructor.
     */
    private final Fragment mParentFragment;
    /**
     * Lets the parent fragment tell this dialog's result apart; -1 without a parent.
     */
    private final int mRequestCode;

    public HisBrowseWebViewClient() {
        mParentFragment = null;
        mRequestCode = -1;
    }

    public HisBrowseWebViewClient(@NonNull Fragment parentFragment, int requestCode) {
        mParentFragment = parentFragment;
        mRequestCode = requestCode;
    }

    /**
     * アプリ自身のページ (アセットのページか購入ページと同じオリジンのページ) かどうか.
     * マスター ID やログイン ID はこのページにだけ渡す.
     * @param pageUrl ページの URL
     * @return アプリ自身のページのとき true
     */
    public static boolean isAppPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        if (pageUrl.startsWith("file:///android_asset/")) {
            return true;
        }
        // A web page must match the purchase URL in scheme and encoded authority (host, user info,
        // port); the path is ignored, so a different scheme or port fails.
        Uri page = Uri.parse(pageUrl);
        Uri shop = Uri.parse(Const.URL_PURCHASE());
        return shop.getScheme().equals(page.getScheme()) && shop.getEncodedAuthority().equals(page.getEncodedAuthority());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String prj = "his";
        // Order matters: the bare "rmapp" prefix below would also match the two longer rmapp
        // schemes, so they are tested first.
        if (
            url.startsWith(prj + "browsehttp:") ||
            url.startsWith(prj + "browsehttps:")
        ) {
            view.stopLoading();

            // "hisbrowse" を取り除いた URL を外部アプリで開く
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(9)));
            Context context = view.getContext();
            context.startActivity(intent);
            return true;
        }
        else if (url.startsWith("rmappsetuserinfo:")) {
            //
            // rmappsetuserinfo: ログイン済みならユーザー情報を渡し、未ログインならログイン画面を表示
            // (アプリ自身のページ以外からの要求は無視する)
            //
            view.stopLoading();
            // getUrl() is the page making the request, so IDs reach only pages that pass
            // isAppPage.
            if (!isAppPage(view.getUrl())) {
                return true;
            }
            SharedPreferences preference = BaseApplication.getAppPreferences();
            String masterId = preference.getString("MASTER_ID", "");
            Context context = view.getContext();
            AccountUtil.Account account = AccountUtil.getAccount(context.getApplicationContext());
            if (account != null) {
                NetworkUtil.setUserInfo(view, masterId, account.getLoginId(), "Android");
            }
            else if (mParentFragment != null) {
                FragmentActivity activity = mParentFragment.getActivity();
                if (activity != null) {
                    AccountUtil.callLoginView(activity, MainActivity.REQUEST_CODE_LOGIN);
                }
            }
            return true;
        }
        else if (url.startsWith("hislogout:")) {
            //
            // hislogout: アカウント情報を破棄してログイン画面を表示
            //
            Context context = view.getContext();
            // The account is cleared even with no parent to show the login screen.
            AccountUtil.clearAccount(context);
            if (mParentFragment != null) {
                FragmentActivity activity = mParentFragment.getActivity();
                if (activity != null) {
                    AccountUtil.callLoginView(activity, MainActivity.REQUEST_CODE_LOGIN);
                }
            }
            return true;
        }
        else if (url.endsWith("agreement.pdf")) {
            // 利用約款のURLをフックしてPDFビューアを表示する
            Const.Toast.show(url);
            // Uses MainActivity's shared instance, so it works with either constructor.
            MainActivity mainActivity = MainActivity.getInstance();
            mainActivity.showAgreementPdf();
            return true;
        }
        else if (url.startsWith("rmappsimapiselect:")) {
            // rmappsimapiselect: SIM アクセス方式の選択ダイアログを表示し、結果を親フラグメントへ返す
            if (mParentFragment != null) {
                // Without a parent nothing is shown, but the URL is still consumed.
                SimApiSelectDialogFragment.createDialogFragment(mParentFragment, mRequestCode)
                        .show(mParentFragment.getFragmentManager(), TAG_SIM_API_SAELECT_DIALOG);
            }
            return true;
        }
        else if (url.startsWith("rmapp")) {
            // その他の rmapp 系スキームは読み込まずに無視する
            return true;
        }
        else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
