/*
 * Runs the login screen and hands the entered credentials back to the caller as an activity
 * result. A tap on the login button checks the ID as an email address and then checks
 * connectivity. It then shows a touch-blocking progress overlay and starts the login through
 * NetworkUtil. The login callbacks save or clear the stored account, hide the overlay, and then
 * either finish with RESULT_OK or show an alert. The back key needs two presses within two seconds
 * to leave the screen, and the other two buttons open sign-up and recovery pages in a browser app.
 */
package com.zenlara.shop.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.fragment.dialog.AlertDialogFragment;
import com.zenlara.shop.wallet.fragment.dialog.BaseAlertDialogFragment;
import com.zenlara.shop.wallet.utility.AccountUtil;
import com.zenlara.shop.wallet.utility.NetworkUtil;
import com.zenlara.shop.wallet.utility.ViewUtil;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Also acts as the click listener for the alert dialogs it shows, though it does nothing with
 * their clicks.
 */
public final class LoginActivity extends AppCompatActivity implements BaseAlertDialogFragment.OnClickListener {
    //===========================================================================
    //  定数
    //===========================================================================
    private static final String CLASS_NAME = "LoginActivity";
    /**
     * Extra keys under which the ID and password are put into the RESULT_OK result intent.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    /**
     * Minimum gap in milliseconds between login taps. A tap within this gap of the previous tap is
     * ignored.
     */
    private static final long TAP_GUARD_TIME = 500L;

    /**
     * All three alert dialogs share this fragment tag.
     */
    private static final String TAG_DIALOG_LOGIN_FAILURE = "TAG_DIALOG_LOGIN_FAILURE";

    /**
     * Request codes passed to the dialogs and to the connectivity check; onClick below ignores
     * them.
     */
    private static final int REQUEST_CONNECTIVITY_ALERT = 1;
    private static final int REQUEST_LOGIN_FAILURE = 2;
    private static final int REQUEST_ILLEGAL_ID = 3;

    //===========================================================================
    //  View関連
    //===========================================================================
    @BindView(R.id.textview_id)
    EditText mEditTextId;
    @BindView(R.id.textview_password)
    EditText mEditTextPassword;
    @BindView(R.id.button_login)
    Button mButtonLogin;
    @BindView(R.id.button_create_account)
    Button mButtonCreateAccount;
    @BindView(R.id.button_recover_account)
    Button mButtonRecoverAccount;
    @BindView(R.id.cover_view)
    FrameLayout mCoverView;
    @BindView(R.id.view_indicator)
    FrameLayout mIndicatorView;
    @BindView(R.id.avi)
    AVLoadingIndicatorView mIndicator;

    //===========================================================================
    //  インスタンス変数
    //===========================================================================
    private long mClickTimer;
    /**
     * True for two seconds after the first back press. It is set by onBackPressed and cleared by a
     * delayed Handler task.
     */
    private volatile boolean mBackButton;

    //===========================================================================
    //  Activityの実装
    //===========================================================================
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // The cover consumes every touch, so while it is visible nothing beneath it can be tapped
        // during a login.
        this.mCoverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Starts with the overlay hidden so the form can be used.
        stopIndicator();

        // ログインボタンのイベント登録
        this.mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final long now = System.currentTimeMillis();
                // The timer is updated on every tap, including ignored ones, so steady tapping
                // keeps the guard closed. Taps at 0, 400 and 800 ms run only the first, because
                // each later gap is 400, which is not above 500.
                if (now - mClickTimer > TAP_GUARD_TIME) {
                    final String id = mEditTextId.getText().toString();
                    final String password = mEditTextPassword.getText().toString();
                    // If either field is empty, the tap does nothing and no message is shown.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(password)) {
                        executeLogin(id, password);
                    }
                }
                mClickTimer = now;
            }
        });

        // アカウント作成ボタンのイベント登録(外部ブラウザ起動)
        this.mButtonCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callExternalBrowser("https://shop.example/accounts/signup");
            }
        });

        // アカウント復元ボタンのイベント登録(外部ブラウザ起動)
        this.mButtonRecoverAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callExternalBrowser("https://shop.example/accounts/lostpassword");
            }
        });

        // ソフトウェアキーボードを常に表示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // IDにフォーカス
        this.mEditTextId.setFocusable(true);
        this.mEditTextId.setFocusableInTouchMode(true);
        this.mEditTextId.requestFocus();
    }

    //===========================================================================
    //  Activityのオーバーライド
    //===========================================================================
    @Override
    public void onBackPressed() {
        // This branch runs on a second press within 2000 ms. It cancels with the launching intent
        // as the result data.
        if (this.mBackButton) {
            // 2回以上連続してBACKボタンを押下された時
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        } else {
            // 初回BACKボタン押下時
            this.mBackButton = true;
            Toast.makeText(getApplicationContext(), getString(R.string.login_exit_confirm),
                    Toast.LENGTH_SHORT).show();
            // The Handler is bound to the main looper, so the reset runs on the UI thread after
            // 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackButton = false;
                }
            }, 2000L);
        }
    }

    //===========================================================================
    //  内部メソッド
    //===========================================================================
    private void callExternalBrowser(@NonNull String url) {
        final Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = getPackageManager();
        // Before API 23 only activities that match the default category count. If no app can open
        // the URL, the tap does nothing.
        List<ResolveInfo> appList =
                manager.queryIntentActivities(intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                        PackageManager.MATCH_ALL : PackageManager.MATCH_DEFAULT_ONLY);
        if (!appList.isEmpty()) {
            startActivity(intent);
        }
    }

    /**
     * Hides the keyboard and shows the spinner together with the cover that blocks input.
     */
    private void startIndicator() {
        ViewUtil.hideKeyboard(this);
        this.mIndicator.show();
        this.mIndicatorView.setVisibility(View.VISIBLE);
        this.mCoverView.setVisibility(View.VISIBLE);
    }

    private void stopIndicator() {
        this.mIndicator.hide();
        this.mIndicatorView.setVisibility(View.INVISIBLE);
        // Makes the cover GONE and the indicator INVISIBLE so the form takes touches again.
        this.mCoverView.setVisibility(View.GONE);
    }

    /**
     * The order is: check the email format, check connectivity (which shows its own alert), show
     * the overlay, then start the login. The first two checks return early and never show the
     * overlay.
     */
    private void executeLogin(@NonNull String id, @NonNull String password) {
        // 入力されたIDが正しくない時
        if (!NetworkUtil.isValidEmailAddress(id)) {
            AlertDialogFragment.createDialogFragment(REQUEST_ILLEGAL_ID,
                    R.string.login_illegal_id).show(
                    getSupportFragmentManager(), TAG_DIALOG_LOGIN_FAILURE);
            return;
        }

        // 接続性確認
        if (!NetworkUtil.checkConnectivityAndAlert(this, REQUEST_CONNECTIVITY_ALERT)) {
            return;
        }

        // インディケータの表示
        startIndicator();

        // ログイン実行
        NetworkUtil.executeLogin(this, id, password, new NetworkUtil.LoginListener() {
            @Override
            public void loginSuccess(String id, String password) {
                // Stores the credentials before finishing, so the stored account and the returned
                // result match.
                AccountUtil.saveAccount(LoginActivity.this, id, password);
                stopIndicator();
                returnToActivity(id, password);
            }

            @Override
            public void loginFailure(String id, String password) {
                // A rejected login clears any stored account. A network error below leaves it in
                // place.
                AccountUtil.clearAccount(LoginActivity.this);
                stopIndicator();
                AlertDialogFragment.createDialogFragment(REQUEST_LOGIN_FAILURE,
                        R.string.login_failure_message).show(
                        getSupportFragmentManager(), TAG_DIALOG_LOGIN_FAILURE);
            }

            @Override
            public void networkError(String message) {
                stopIndicator();
                // Uses the same request code as a rejected login but shows the network error text.
                AlertDialogFragment.createDialogFragment(REQUEST_LOGIN_FAILURE,
                        R.string.network_error).show(
                        getSupportFragmentManager(), TAG_DIALOG_LOGIN_FAILURE);
            }
        });
    }

    /**
     * Finishes with RESULT_OK and puts the ID and password under KEY_ID and KEY_PASSWORD.
     */
    private void returnToActivity(@NonNull String id, @NonNull String password) {
        Intent intent = new Intent();
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_PASSWORD, password);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //===========================================================================
    //  コールバック
    //===========================================================================
    @Override
    public boolean onClick(int requestCode, int which, @Nullable String tag) {
        return true;
    }
}
