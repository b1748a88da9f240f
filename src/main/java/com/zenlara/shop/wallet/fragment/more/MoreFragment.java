/*
 * Shows a bundled support page in a WebView. When an app page finishes loading, it pushes the
 * master id, the login id and the app version into the page through chained JavaScript calls. The
 * WebView client is built with this fragment and REQUEST_CODE_SIM_API. Results for that code
 * arrive in onActivityResult, which saves a changed SIM API choice and restarts the whole app.
 * newInstance hands out one static instance, which is dropped on detach. The hosting activity must
 * implement OnFragmentInteractionListener, or attaching throws.
 */
package com.zenlara.shop.wallet.fragment.more;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.json.JSONObject;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.SplashActivity;
import com.zenlara.shop.wallet.utility.AccountUtil;
import com.zenlara.shop.wallet.view.CustomWebChromeClient;
import com.zenlara.shop.wallet.view.HisBrowseWebViewClient;
import com.lanbemex.duosim3.SimChannelApi;

/**
 * サポートページを WebView で表示するタブ.<br>
 */
public class MoreFragment extends Fragment {
    private static final String CLASS_NAME = "MoreFragment";
    public static final String TAG = "MoreFragment";

    /**
     * Only results that carry this code are treated as a SIM API choice in onActivityResult.
     */
    public static final int REQUEST_CODE_SIM_API = 1;

    @BindView(R.id.webView)
    WebView webView;

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public MoreFragment() {
        // Required empty public constructor
    }

    /**
     * A single instance is kept in a static field and reused by every newInstance call until it is
     * detached.
     */
    private static MoreFragment fragment;

    /**
     * Returns the shared instance of this fragment with cleared arguments.
     * @return The shared instance of MoreFragment.
     */
    public static MoreFragment newInstance() {
        if (fragment == null) {
            fragment = new MoreFragment();
        }
        // setArguments can throw once the fragment is active, so an existing Bundle is emptied in
        // place instead of being replaced.
        Bundle args = new Bundle();
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        } else {
            fragment.getArguments().clear();
            fragment.getArguments().putAll(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Binding fills webView from the inflated layout, so it must run before any webView call
        // below.
        ButterKnife.bind(this, view);

        // for browser
        webView.setWebChromeClient(new CustomWebChromeClient(getContext()));
        webView.setWebViewClient(new HisBrowseWebViewClient(MoreFragment.this, REQUEST_CODE_SIM_API) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the app's own pages get the SIM and user info.
                if (!isAppPage(url)) {
                    return;
                }
                // The master id falls back to an empty string. JSONObject.quote makes it an
                // escaped JavaScript string literal, so abc becomes "abc".
                final String masterId = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
                // Each script runs in the previous script's callback, so setSimInfo, setUserInfo
                // and setVersionInfo run strictly in that order, each one after the previous has
                // finished.
                webView.evaluateJavascript("setSimInfo(" + JSONObject.quote(masterId) + ");", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        String loginId = "";
                        // After detach the fragment has no context, so an empty login id is sent;
                        // an empty id is also sent when there is no account.
                        if (MoreFragment.this.getContext()
                                != null) {
                            AccountUtil.Account account = AccountUtil.getAccount(MoreFragment.this.getContext());
                            loginId = (account != null) ? account.getLoginId() : "";
                        }
                        webView.evaluateJavascript("setUserInfo(" +
                                        JSONObject.quote(loginId) +
                                        ", null" +
                                        ", null" +
                                        ");",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        String version = BaseApplication.getVersionName();
                                        // This is the last call in the chain, and its result is
                                        // ignored.
                                        webView.evaluateJavascript("setVersionInfo(" + "'" + version + "'" + ");", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                            }
                                        });
                                    }
                                });
                    }
                });

            }
        });
        // Loading the bundled page triggers onPageFinished above, which starts the script chain.
        webView.loadUrl("file:///android_asset/Offline/docs/HMhaSupportTop.html");
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the interface fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The shared instance goes with the activity it was added to, so it does not keep that
        // activity's views; the next newInstance makes a new one.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // resultCode carries the chosen stored value here, not an OK or canceled status. For
        // example, if 0 is stored and 1 is chosen, 1 is saved and the app restarts; choosing the
        // stored value again does nothing.
        if (requestCode == REQUEST_CODE_SIM_API) {
            SharedPreferences appPreferences = BaseApplication.getAppPreferences();
            int currentApiType = appPreferences.getInt("SIM_API_METHOD", -1);
            int selectedApiType = resultCode;
            if (currentApiType != selectedApiType) {
                appPreferences.edit()
                        .putInt("SIM_API_METHOD", selectedApiType)
                        .apply();

                // Finish app and restart app after 2000ms
                restartApp();
            }
        }
    }

    private void restartApp() {
        final Activity activity = getActivity();
        // Without an activity the new choice is still saved, but no restart happens.
        if (activity != null) {
            Toast.makeText(activity.getApplicationContext(), R.string.message_app_restarting, Toast.LENGTH_SHORT).show();
            // The 2000 ms delay on the main thread gives the restart toast time to appear before
            // the process ends.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Application application = activity.getApplication();
                    if (application instanceof BaseApplication) {
                        // The SIM channel is closed before the process is killed below.
                        SimChannelApi simChannelApi = ((BaseApplication) application).getSimChannelApi();
                        if (simChannelApi != null) {
                            simChannelApi.close();

                        }
                    }
                    // The captured activity schedules the restart even if the fragment was detached
                    // during the delay, since the SIM channel is already closed.
                    if (activity != null) {
                        // Recreate intent
                        Intent intent = new Intent(activity.getApplicationContext(), SplashActivity.class);

                        // Restart with AlarmClock
                        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);
                        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        // If there is no AlarmManager, nothing further happens and the activity
                        // stays open.
                        if (manager != null) {
                            // The alarm fires 200 ms from now and opens SplashActivity; it is what
                            // brings the app back after the process is killed.
                            manager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 200, pendingIntent), pendingIntent);
                            activity.overridePendingTransition(0, 0);
                            activity.finish();
                            // Killing the process ends this code too, so every step that must
                            // happen before the restart has to come before this line.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * サポートトップページを再読み込みする.
     */
    public void reloadPage() {
        // webView is only bound after onCreateView, so this must not be called before the view
        // exists.
        webView.loadUrl("file:///android_asset/Offline/docs/HMhaSupportTop.html");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * フラグメントからの操作を通知する.
         * @param index インデックス
         */
        void onFragmentInteraction(final int index);
    }
}
