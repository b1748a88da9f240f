/*
 * Shows the purchase web page and, once the page reports a bought plan, carries out its download.
 * Each finished page load asks the page for getPurchaseResult(); a result with a product id and a
 * positive day count opens a BuyFragment and sends a DIReq. The returned data is written to the
 * SIM through SimChannelApi and the outcome is reported with a DINotify. A PlanData record is
 * stored in Realm, then showSuccess or showFailed is called on the BuyFragment. The parsed product
 * id and days wait in fields between the page callback and the request, and newInstance hands out
 * one shared instance held in a static field until it detaches.
 */
package com.zenlara.shop.wallet.fragment.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.jciproxyapi.Request.DINotify;
import com.zenlara.shop.wallet.jciproxyapi.Request.DIReq;
import com.zenlara.shop.wallet.jciproxyapi.Response.DINotifyRes;
import com.zenlara.shop.wallet.jciproxyapi.Response.DIRes;
import com.zenlara.shop.wallet.model.PlanData;
import com.zenlara.shop.wallet.utility.Logger;
import com.zenlara.shop.wallet.utility.NetworkUtil;
import com.zenlara.shop.wallet.view.CustomWebChromeClient;
import com.zenlara.shop.wallet.view.HisBrowseWebViewClient;
import com.lanbemex.duosim3.SimChannelApi;
import com.lanbemex.duosim3.WriteData;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PurchaseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PurchaseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PurchaseFragment extends Fragment {
    public final static String TAG = PurchaseFragment.class.getSimpleName();

    private static final int REQUEST_CODE_PURCHASE = 2;
    private static final String CLASS_NAME = "PurchaseFragment";

    private static PurchaseFragment fragment;

    /**
     * Returns the shared instance, making one only when none is held.
     */
    public static PurchaseFragment newInstance() {
        if (fragment == null) {
            fragment = new PurchaseFragment();
        }
        Bundle args = new Bundle();
        // setArguments cannot be called on an instance that is already active, so a reused
        // instance has its existing bundle emptied in place instead; either way the arguments end
        // up empty.
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        } else {
            fragment.getArguments().clear();
            fragment.getArguments().putAll(args);
        }

        return fragment;
    }

    private OnFragmentInteractionListener mListener;
    private BuyFragment mBuyFragment;
    /**
     * Last result read from the page; empty and -1 mean no usable purchase, and a download starts
     * only with a non-empty id and more than zero days.
     */
    private String mPurchasedProductId = "";
    private int mPurchasedPurchaseDays = -1;

    @BindView(R.id.webView)
    WebView webView;

    public PurchaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);

        webView.setWebChromeClient(new CustomWebChromeClient(getContext()));
        webView.setWebViewClient(new HisBrowseWebViewClient(this, REQUEST_CODE_PURCHASE) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Every finished load, including the page shown after payment, queries the purchase
            // result; this is where the download flow starts.
            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascriptGetPurchaseResult();
                MainActivity.hideIndicator();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    public void reloadPage() {
        // With no network a bundled offline page is loaded in place of the purchase URL.
        if (NetworkUtil.isOnline(getContext())) {
            webView.loadUrl(Const.URL_PURCHASE());
        } else {
            webView.loadUrl("file:///android_asset/Offline/docs/HMhaLoamingAppHome.html");
        }
    }

    /**
     * First of a chain of page calls: each evaluateJavascript callback starts the next, so
     * setUserInfo, setSimInfo, getUserId and getPurchaseResult run in that order.
     */
    private void evaluateJavascriptSetUserInfo() {
        String masterId = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
        String hisMobileId = BaseApplication.getAppPreferences().getString("HIS_MOBILE_ID", "");
        webView.evaluateJavascript("setUserInfo('" + hisMobileId + "', '', '');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                evaluateJavascriptSetSimInfo();
            }
        });
    }

    private void evaluateJavascriptSetSimInfo() {
        String masterId = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
        webView.evaluateJavascript("setSimInfo('" + masterId + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                evaluateJavascriptGetUserId();
            }
        });
    }

    private void evaluateJavascriptGetUserId() {
        webView.evaluateJavascript("getUserId();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Const.Toast.showShort(getContext(), "getUserId();\n" + value);
                // The callback value is the script result encoded as JSON: a missing id arrives as
                // the text null, and a string such as "abc" arrives with its quotes, which the
                // pattern strips before abc is stored.
                if (value != null && !value.equals("null")) {
                    BaseApplication.getAppPreferences().edit().putString("HIS_MOBILE_ID", value.replaceAll("^\"|\"$", "")).commit();
                }
                evaluateJavascriptGetPurchaseResult();
            }
        });
    }

    private void evaluateJavascriptGetPurchaseResult() {
        webView.evaluateJavascript("getPurchaseResult();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Const.Toast.showShort(getContext(), "getPurchaseResult();\n" + value);
                Logger.v(value);
                // Turns the JSON-encoded string back into object text: the outer quotes go and
                // each backslash-quote becomes a plain quote, so
                // "{\"productID\":\"p1\",\"purchaseDays\":7}" becomes
                // {"productID":"p1","purchaseDays":7}.
                String strippedSerializedJSONobj = value.replaceAll("(^\"|\"$)", "").replaceAll("\\\\\"", "\\\"");

                savePurchaseResult(strippedSerializedJSONobj);
                // A page that finishes again while its purchase is downloading starts no second download.
                if (mPurchasedProductId.length() > 0 && mPurchasedPurchaseDays > 0
                        && (mBuyFragment == null || !mBuyFragment.isAdded())) {
                    MainActivity.hideIndicator();
                    presentDownloadVC();
                }
            }
        });
    }

    /**
     * Resets both fields first, so each call reflects only this result. Text that is not a JSON
     * object, such as null, leaves them at empty and -1; an object with productID but no
     * purchaseDays sets the id but keeps -1 days, which still blocks the download.
     */
    private void savePurchaseResult(String strippedSerializedJSONobj) {
        mPurchasedProductId = "";
        mPurchasedPurchaseDays = -1;
        try {
            JSONObject jsonObject = new JSONObject(strippedSerializedJSONobj);
            mPurchasedProductId = jsonObject.getString("productID");
            mPurchasedPurchaseDays = jsonObject.getInt("purchaseDays");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.v("purchasedProductId    = " + mPurchasedProductId);
        Logger.v("purchasedPurchaseDays = " + mPurchasedPurchaseDays);
    }

    private void presentDownloadVC() {
        // Keeps the BuyFragment returned by MainActivity; every later request callback reports its
        // outcome to this reference, and its isAdded state keeps a second download from starting.
        mBuyFragment = MainActivity.getInstance().showBuyFragment(getString(R.string.purchase_plan));
        // The flag is stored before the request is sent, so it is set whatever the request's
        // outcome.
        BaseApplication.getAppPreferences().edit().putBoolean("IS_REQUESTED_RELOAD_PLAN", true).commit();
        sendDIReq();
    }

    private void sendDIReq() {
        SharedPreferences appPreferences = BaseApplication.getAppPreferences();
        String masterId = appPreferences.getString("MASTER_ID", "");
        String subscriberId = appPreferences.getString("SUBSCRIBER_ID", "");

        // The request carries the stored master and subscriber ids with the purchase just parsed;
        // a success response goes on to the SIM write, while an unsuccessful response or a network
        // error ends the flow on the failure screen.
        DIReq diReq = new DIReq(masterId, subscriberId, mPurchasedProductId, mPurchasedPurchaseDays, new DIRes.Listener() {
            @Override
            public void onResponse(DIRes response) {
                Logger.v("DIRes.tranDate:     " + response.tranDate);
                Logger.v("DIRes.serialNo:     " + response.serialNo);
                Logger.v("DIRes.status:       " + response.status);
                Logger.v("DIRes.productId:    " + response.productId);
                Logger.v("DIRes.purchaseDays: " + response.purchaseDays);
                Logger.v("DIRes.masterId:     " + response.masterId);
                Logger.v("DIRes.subscriberId: " + response.subscriberId);
                Logger.v("DIRes.tranNo:       " + response.tranNo);
                Logger.v("DIRes.appSDKData:   " + response.appSDKData);

                if (response.isSuccess()) {
                    // The transaction number is stored before the SIM write, so it is kept even if
                    // the write or the notify request that follows fails.
                    BaseApplication.getAppEditor().putString("TRANSACTION_NO", response.tranNo).commit();
                    writeDownloadDataToSim(response);
                } else {
                    mBuyFragment.showFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mBuyFragment.showFailed();
            }
        });

        BaseApplication.getRequestQueue().add(diReq);
    }

    private void writeDownloadDataToSim(final DIRes response) {
        SimChannelApi simChannelAPI = BaseApplication.getInstance().getSimChannelApi();

        // Times the SIM write for the toast below: 2350 ms elapsed shows as 2.35 sec.
        final long start = System.currentTimeMillis();
        simChannelAPI.writeDataToSim(response.appSDKData, new SimChannelApi.WriteDataResponse() {
            @Override
            public void writeDataResponse(WriteData writeData) {
                Const.Toast.show((((System.currentTimeMillis() - start)) / 1000.0) + " sec");
                // A null result counts as a failure; the status string chosen here is sent to the
                // server and also picks the branch in sendDINotify's response handler.
                if (writeData != null && writeData.isSuccess()) {
                    sendDINotify(response.tranNo, "SDKsuccess", response);
                } else {
                    sendDINotify(response.tranNo, "SDKfail", response);
                }
            }
        });
    }

    private void sendDINotify(final String tranNo, final String status, final DIRes diRes) {
        SharedPreferences appPreferences = BaseApplication.getAppPreferences();
        String masterId = appPreferences.getString("MASTER_ID", "");
        String subscriberId = appPreferences.getString("SUBSCRIBER_ID", "");
        DINotify diNotify = new DINotify(masterId, subscriberId, tranNo, status, new DINotifyRes.Listener() {
            @Override
            public void onResponse(final DINotifyRes response) {
                // Nothing is stored when the notify response is unsuccessful or errors; only a
                // successful response builds a PlanData from both responses.
                if (response.isSuccess()) {
                    PlanData planData = new PlanData(diRes, response);
                    if (status.equals("SDKsuccess")) {
                        planData.setPlanDataStatus(PlanData.AVAILABLE);
                        planData.setDownloaded(true);
                        Realm realm = BaseApplication.getAppDatabase();
                        // Realm writes must run inside a transaction, so insertOrUpdate is wrapped
                        // in begin and commit.
                        realm.beginTransaction();
                        realm.insertOrUpdate(planData);
                        realm.commitTransaction();

                        // SELECTED_SLOT defaults to 255 when unset, so with no stored value only a
                        // download slot of 255 matches and sets the switch flag.
                        if (response.downloadSlot == BaseApplication.getAppPreferences().getInt("SELECTED_SLOT", 255)) {
                            SharedPreferences.Editor editor = BaseApplication.getAppEditor();
                            editor.putBoolean("IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT", true).commit();
                        }
                        // success
                        mBuyFragment.showSuccess();
                    } else {
                        // After a failed SIM write the record keeps the REDOWNLOADABLE_OVERRIDE
                        // status if the one already stored for this transaction number had it. Any
                        // other or missing record becomes REDOWNLOADABLE, and in both cases it is
                        // marked not downloaded.
                        PlanData pd = PlanData.getPlanData(tranNo);
                        if (pd != null && pd.getPlanDataStatus() == PlanData.REDOWNLOADABLE_OVERRIDE) {
                            planData.setPlanDataStatus(PlanData.REDOWNLOADABLE_OVERRIDE);
                        } else {
                            planData.setPlanDataStatus(PlanData.REDOWNLOADABLE);
                        }
                        planData.setDownloaded(false);
                        Realm realm = BaseApplication.getAppDatabase();
                        realm.beginTransaction();
                        realm.insertOrUpdate(planData);
                        realm.commitTransaction();

                        // fail
                        mBuyFragment.showFailed();
                    }
                } else {
                    mBuyFragment.showFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors from the notify request also end on the failure screen.
                mBuyFragment.showFailed();
            }
        });

        BaseApplication.getRequestQueue().add(diNotify);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int what);
    }
}
