package com.zenlara.shop.wallet.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.InternalSlotInfo;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.fragment.dialog.BaseAlertDialogFragment;
import com.zenlara.shop.wallet.fragment.more.HowToSettingFragment;
import com.zenlara.shop.wallet.fragment.more.MoreFragment;
import com.zenlara.shop.wallet.fragment.purchase.BuyFragment;
import com.zenlara.shop.wallet.fragment.purchase.PurchaseFragment;
import com.zenlara.shop.wallet.fragment.simswitch.SwitchFragment;
import com.zenlara.shop.wallet.utility.BusinessUtil;
import com.zenlara.shop.wallet.utility.FileUtil;
import com.zenlara.shop.wallet.utility.FragmentUtil;
import com.zenlara.shop.wallet.view.LeftEdgeSwipeView;
import com.zenlara.shop.wallet.view.RightEdgeSwipeView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * メイン画面. 下部のタブ (ホーム、購入、SIM 切替、その他) で画面を切り替え、インジケータを重ねて表示する.
 */
public class MainActivity extends AppCompatActivity implements
        SwitchFragment.OnFragmentInteractionListener,
        MoreFragment.OnFragmentInteractionListener,
        PurchaseFragment.OnFragmentInteractionListener,
        BuyFragment.OnFragmentInteractionListener,
        BaseAlertDialogFragment.OnClickListener,
        LeftEdgeSwipeView.LeftEdgeSwipeViewListener,
        RightEdgeSwipeView.RightEdgeSwipeViewListener {

    private static final String CLASS_NAME = "MainActivity";

    /** タブ: ホーム (ストアのトップ). */
    public static final int TAB_HOME = 1;
    /** タブ: 購入 (ストア). SwitchFragment の「プランを見る」が開く. */
    public static final int TAB_PURCHASE = 2;
    /** タブ: SIM 切替. */
    public static final int TAB_SWITCH = 3;
    /** タブ: その他 (サポート). */
    public static final int TAB_MORE = 4;

    /** LoginActivity (AccountUtil.callLoginView) のリクエストコード. */
    public static final int REQUEST_CODE_LOGIN = 2;
    /** 再ダウンロード上書き確認ダイアログ (SwitchFragment) のリクエストコード. */
    public static final int REQUEST_CODE_REDOWNLOAD_OVERRIDE = 4;
    /** 規約 PDF 用のストレージ権限 (CustomWebChromeClient) のリクエストコード. */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1007;

    private static final String FILE_PROVIDER_AUTHORITY = "com.zenlara.shop.wallet.fileprovider";

    /**
     * Backs the static indicator methods, and is null while no instance is alive.
     */
    private static MainActivity instance;

    @BindView(R.id.container) FrameLayout container;
    @BindView(R.id.tab) LinearLayout tab;
    @BindView(R.id.bt_home) ImageView btHome;
    @BindView(R.id.bt_purchase) ImageView btPurchase;
    @BindView(R.id.bt_switch) ImageView btSwitch;
    @BindView(R.id.bt_more) ImageView btMore;
    @BindView(R.id.indicator_view) FrameLayout indicatorView;
    @BindView(R.id.indicator_textview) TextView indicatorTextView;
    @BindView(R.id.avi) AVLoadingIndicatorView avi;
    @BindView(R.id.cover_view) FrameLayout coverView;
    @BindView(R.id.view_left_edge_swipe) LeftEdgeSwipeView leftEdgeSwipeView;
    @BindView(R.id.view_right_edge_swipe) RightEdgeSwipeView rightEdgeSwipeView;

    private InternalSlotInfo mInternalSlotInfo;
    private int mCurrentTab;
    /** SIM 切替画面を右端スワイプで閉じたときに戻るタブ. */
    private int mLastPageTab = TAB_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Set after ButterKnife.bind, so the static indicator methods always find bound views.
        instance = this;

        // Kept in a field so the changes SwitchFragment makes to the entries stay for this screen.
        mInternalSlotInfo = (InternalSlotInfo) getIntent().getSerializableExtra("KEY_SLOTINFOS");

        leftEdgeSwipeView.setLeftEdgeSwipeViewListener(this);
        rightEdgeSwipeView.setRightEdgeSwipeViewListener(this);

        // Starts hidden whatever the layout says, the cover included, so touches reach the page.
        hideIndicator();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After onStart the fragments get their views, so the first page can be loaded.
        openTab(TAB_HOME);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The splash starts this screen again when the card is back after a switch (singleTask).
        setIntent(intent);
        // The new extra replaces the old object, so changes SwitchFragment made to the previous
        // entries are dropped.
        mInternalSlotInfo = (InternalSlotInfo) intent.getSerializableExtra("KEY_SLOTINFOS");
        hideIndicator();
        openTab(TAB_HOME);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if this is still the current activity, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 表示中のメイン画面を返す.
     * @return メイン画面 (表示していない場合は null)
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * 文言なしでインジケータを表示する.
     */
    public static void showIndicator() {
        showIndicator("");
    }

    /**
     * インジケータを表示する. 表示中は画面へのタッチを受け付けない.
     * @param text インジケータの下に表示する文言
     */
    public static void showIndicator(String text) {
        // Read once into a local. The views are touched directly, so call this from the main
        // thread.
        MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        activity.indicatorTextView.setText(text);
        activity.avi.show();
        activity.indicatorView.setVisibility(View.VISIBLE);
        // The cover is what blocks touches. hideIndicator sets it to GONE, while the indicator
        // view only goes INVISIBLE.
        activity.coverView.setVisibility(View.VISIBLE);
    }

    /**
     * インジケータを閉じる.
     */
    public static void hideIndicator() {
        MainActivity activity = instance;
        if (activity == null) {
            return;
        }
        activity.avi.hide();
        activity.indicatorView.setVisibility(View.INVISIBLE);
        activity.coverView.setVisibility(View.GONE);
    }

    /**
     * 起動時に読んだスロット情報を返す.
     * @return スロット情報 (スロットを読んでいない場合は null)
     */
    public InternalSlotInfo getInternalSlotInfo() {
        return mInternalSlotInfo;
    }

    /**
     * タブの画面を開く. ストアとサポートの画面はページを読み込み直す.
     * @param tab {@link #TAB_HOME}, {@link #TAB_PURCHASE}, {@link #TAB_SWITCH}, {@link #TAB_MORE}
     */
    public void openTab(int tab) {
        Fragment fragment;
        String tag;
        switch (tab) {
            case TAB_SWITCH:
                fragment = SwitchFragment.newInstance();
                tag = SwitchFragment.TAG;
                break;
            case TAB_MORE:
                fragment = MoreFragment.newInstance();
                tag = MoreFragment.TAG;
                break;
            // TAB_HOME, TAB_PURCHASE and any unknown value all show PurchaseFragment; only the tab
            // buttons and mLastPageTab differ.
            default:
                fragment = PurchaseFragment.newInstance();
                tag = PurchaseFragment.TAG;
                break;
        }
        FragmentManager manager = getSupportFragmentManager();
        // Replacing with the fragment already shown keeps it and removes the pages above it.
        FragmentUtil.replaceFragment(manager, fragment, R.id.container, tag);
        // The page is loaded into the fragment's WebView, which exists only after the commit.
        manager.executePendingTransactions();
        mCurrentTab = tab;
        // Remembers the last page tab, so a right swipe out of the switch screen returns there.
        if (tab != TAB_SWITCH) {
            mLastPageTab = tab;
        }

        btHome.setSelected(tab == TAB_HOME);
        btPurchase.setSelected(tab == TAB_PURCHASE);
        btSwitch.setSelected(tab == TAB_SWITCH);
        btMore.setSelected(tab == TAB_MORE);
        // Only one edge is live: the left one opens the switch screen, and the right one leaves
        // it.
        leftEdgeSwipeView.setVisibility(tab == TAB_SWITCH ? View.GONE : View.VISIBLE);
        rightEdgeSwipeView.setVisibility(tab == TAB_SWITCH ? View.VISIBLE : View.GONE);

        // Runs on every openTab, so tapping the tab already shown also reloads its page.
        if (fragment instanceof PurchaseFragment) {
            ((PurchaseFragment) fragment).reloadPage();
        } else if (fragment instanceof MoreFragment) {
            ((MoreFragment) fragment).reloadPage();
        }
    }

    /**
     * ダウンロード画面をページの上に表示する. 終了後に閉じ、IS_REQUESTED_RELOAD_PLAN が立っていれば
     * SIM 切替画面を開いてプランを再取得する.
     * @param title ダウンロード画面のタイトル
     * @return 表示したダウンロード画面
     */
    public BuyFragment showBuyFragment(String title) {
        final BuyFragment buyFragment = BuyFragment.newInstance(title);
        buyFragment.setFinishListener(new BuyFragment.OnFinishListener() {
            @Override
            public void onFinishDownload() {
                buyFragment.dismiss();
                // Acts only when a plan reload was requested. The flag is cleared first with
                // commit, so the reload happens once per request.
                if (BaseApplication.getAppPreferences().getBoolean("IS_REQUESTED_RELOAD_PLAN", false)) {
                    BaseApplication.getAppEditor().putBoolean("IS_REQUESTED_RELOAD_PLAN", false).commit();
                    openTab(TAB_SWITCH);
                    SwitchFragment.newInstance().reloadPlan();
                }
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // Added under BuyFragment.TAG. While a fragment with that tag is found,
        // openTabUnlessDownloading ignores tab buttons and swipes.
        FragmentUtil.addFragment(manager, buyFragment, R.id.container, BuyFragment.TAG);
        // The caller reports the result to the fragment later, so its views must exist on return.
        manager.executePendingTransactions();
        return buyFragment;
    }

    /**
     * SIM の種類に合った設定方法のページを表示する. 戻るボタンで閉じる.
     */
    public void showHowToSettingFragment() {
        String url = BusinessUtil.getHowToSettingUrl(BaseApplication.getAppPreferences());
        FragmentUtil.addFragment(getSupportFragmentManager(), HowToSettingFragment.newInstance(url),
                R.id.container, HowToSettingFragment.TAG);
    }

    /**
     * 利用約款の PDF をビューアで開く.
     */
    public void showAgreementPdf() {
        File file = FileUtil.getDocumentFile(this);
        // Returns quietly when the file is missing.
        if (file == null || !file.exists()) {
            return;
        }
        // A file:// URI throws FileUriExposedException from targetSdk 24, so the file goes through
        // the FileProvider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Lets the viewer app read the content URI; without it, the viewer cannot open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "PDFを表示できるアプリがありません", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            // An interrupted request arrives with empty arrays, and a denial likewise leaves the
            // PDF unopened.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAgreementPdf();
            }
        } else {
            // Other codes go to super, so fragments still get their own permission results.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first, because FragmentActivity routes the results of requests started by
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // The login is started from the page of the current tab; it is loaded again logged in.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            openTab(mCurrentTab);
        }
    }

    @Override
    public boolean onClick(int requestCode, int which, String data) {
        // Only the positive button acts, and data is handed on to the download as the dialog
        // returned it.
        if (requestCode == REQUEST_CODE_REDOWNLOAD_OVERRIDE && which == DialogInterface.BUTTON_POSITIVE) {
            SwitchFragment.newInstance().presentDownloadVC(data);
        }
        return true;
    }

    @Override
    public void onFragmentInteraction(int value) {
        // No fragment reports anything.
    }

    @Override
    public void onLeftEdgeSwipeViewSwipe() {
        openTabUnlessDownloading(TAB_SWITCH);
    }

    @Override
    public void onRightEdgeSwipeViewSwipe() {
        // Ignored outside the switch screen, so mLastPageTab is used only to leave it.
        if (mCurrentTab == TAB_SWITCH) {
            openTabUnlessDownloading(mLastPageTab);
        }
    }

    @OnClick(R.id.bt_home)
    void onClickHome() {
        openTabUnlessDownloading(TAB_HOME);
    }

    @OnClick(R.id.bt_purchase)
    void onClickPurchase() {
        openTabUnlessDownloading(TAB_PURCHASE);
    }

    @OnClick(R.id.bt_switch)
    void onClickSwitch() {
        openTabUnlessDownloading(TAB_SWITCH);
    }

    @OnClick(R.id.bt_more)
    void onClickMore() {
        openTabUnlessDownloading(TAB_MORE);
    }

    @OnClick(R.id.indicator_view)
    void onClickCover() {
        // Swallows touches while the indicator is shown.
    }

    /**
     * The download screen sits in the tab container; replacing it mid-download would detach it
     * before its result arrives.
     */
    private void openTabUnlessDownloading(int tab) {
        // openTab itself has no such check, and onNewIntent and onActivityResult call it directly.
        if (getSupportFragmentManager().findFragmentByTag(BuyFragment.TAG) == null) {
            openTab(tab);
        }
    }
}
