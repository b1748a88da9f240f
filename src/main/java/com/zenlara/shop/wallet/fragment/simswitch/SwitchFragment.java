/*
 * Lists the purchased plans that belong to the SIMs in the device's slots, and lets the user
 * switch between the base SIM and slot 18, start using a plan, or re-download one. A reload runs
 * sendDQReq, which merges the server's plan list into Realm and deletes local plans the server no
 * longer reports. checkReDownloadable then sends one DINotify for each plan in status "start",
 * after which checkRequestSwitchToPseudoSlot either switches to slot 18 or refreshes the list and
 * hides the indicator. A re-download runs presentDownloadVC, sendRDReq, writeDownloadDataToSim and
 * sendDINotify in turn, reporting to the BuyFragment it opened. These paths share state through
 * app preferences, chiefly SELECTED_SLOT (0xff is the base SIM and the default), TRANSACTION_NO
 * and IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT, and through the static instance kept by newInstance.
 */
package com.zenlara.shop.wallet.fragment.simswitch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.InternalSlotInfo;
import com.zenlara.shop.wallet.InternalSlotInfoEntry;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.fragment.dialog.AlertDialogFragment;
import com.zenlara.shop.wallet.fragment.purchase.BuyFragment;
import com.zenlara.shop.wallet.jciproxyapi.Request.DINotify;
import com.zenlara.shop.wallet.jciproxyapi.Request.DQReq;
import com.zenlara.shop.wallet.jciproxyapi.Request.RDReq;
import com.zenlara.shop.wallet.jciproxyapi.Response.DINotifyRes;
import com.zenlara.shop.wallet.jciproxyapi.Response.DQRes;
import com.zenlara.shop.wallet.jciproxyapi.Response.DQResDownload;
import com.zenlara.shop.wallet.jciproxyapi.Response.RDRes;
import com.zenlara.shop.wallet.model.PlanData;
import com.zenlara.shop.wallet.model.SlotInfoData;
import com.zenlara.shop.wallet.utility.BusinessUtil;
import com.zenlara.shop.wallet.utility.Logger;
import com.zenlara.shop.wallet.utility.NetworkUtil;
import com.lanbemex.duosim3.SimChannelApi;
import com.lanbemex.duosim3.WriteData;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SwitchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SwitchFragment extends Fragment
{
	private static final String CLASS_NAME = "SwitchFragment";
	public static final String TAG = CLASS_NAME;
	
	private static final boolean DEBUG_SIMULATE_DQRES = false;

	/**
	 * Single shared instance handed out by newInstance; onDetach clears it when it is this object,
	 * so the next call builds a fresh fragment.
	 */
	private static SwitchFragment fragment = null;
	
	/**
	 * Host activity cast in onAttach; it is null again after onDetach.
	 */
	private OnFragmentInteractionListener mListener;
	
    /**
     * These view fields stay null until ButterKnife.bind in onCreateView. loadData,
     * showSimPosition and the switch callbacks write to them, so none of those may run before
     * binding.
     */
    @BindView(R.id.bt_base_sim) FrameLayout btBaseSim;
    @BindView(R.id.bt_overlay_sim) FrameLayout btOverlaySim;
    @BindView(R.id.bt_switch_sim) FrameLayout btSwitchSim;
	@BindView(R.id.fr_empty) RelativeLayout frEmpty;
    @BindView(R.id.view_switch_base) FrameLayout switchBaseView;
	@BindView(R.id.recyclerView) RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	
	/**
	 * Replaced, not mutated, by each loadData; the adapter only sees a new list through its
	 * constructor or through updateData.
	 */
	private ArrayList<PlanData> dataList;
	private PlanDataAdapter adapter;
	/**
	 * Slot entries whose MSISDNs decide which plans are listed. loadData and sendDQReq refresh it
	 * from MainActivity, and setInternalSlotInfo edits it in place.
	 */
	private InternalSlotInfo mInternalSlotInfo;
	
	/**
	 * Set only by presentDownloadVC. The sendRDReq, writeDownloadDataToSim and sendDINotify
	 * callbacks call showSuccess or showFailed on it, so that chain depends on presentDownloadVC
	 * having run first.
	 */
	private BuyFragment mBuyFragment;
	/**
	 * Fetched once in onCreate; every slot change made by this fragment goes through it.
	 */
	private SimChannelApi mSimChannelApi;

	public SwitchFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment SwitchFragment.
	 */
	public static SwitchFragment newInstance()
	{
		// Returns the existing instance when there is one. Either way the arguments end up as an
		// empty bundle: a first call sets a new one, and later calls empty the existing bundle in
		// place instead of replacing it.
		if (fragment == null)
			fragment = new SwitchFragment();
		
		Bundle bundle = new Bundle();
		if (fragment.getArguments() == null) {
			fragment.setArguments(bundle);
		}
		else {
			fragment.getArguments().clear();
			fragment.getArguments().putAll(bundle);
		}
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		
		mSimChannelApi = BaseApplication.getInstance().getSimChannelApi();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_switch, container, false);
		// Binding comes first because showSimPosition and loadData below touch the bound views.
		ButterKnife.bind(this, view);

		showSimPosition();

		SharedPreferences preferences = BaseApplication.getAppPreferences();	
		// The base-switch area is shown only when the stored SIM type is overlay.
		if (BusinessUtil.isOverlaySimType(preferences)) {
            switchBaseView.setVisibility(View.VISIBLE);
        } else {
            switchBaseView.setVisibility(View.GONE);
        }

		// On this first loadData the adapter field is still null, so loadData only sets visibility
		// and replaces dataList. The adapter created next is built from that loaded list.
		dataList = new ArrayList<>(0);
		loadData();
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new PlanDataAdapter(dataList);
		adapter.setOnItemClickListener(new PlanDataAdapter.OnItemClickListener()
		{		
			@Override
			public void onUsePlan(int position, PlanData data)
			{
				// The dialog is not cancelable. Only the Yes button starts the switch; No just
				// closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
						.setCancelable(false)
						.setPositiveButton(getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								startToUsePlan(data);
							}
						})
						.setNegativeButton(getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

				builder.setTitle("");
				// The message puts the plan's product name and purchase days into the confirmation
				// string.
				String plan = getString(R.string.use_plan_confirmation_title,
						data.getProductName(),
						data.getPurchaseDays());
				builder.setMessage(plan);
				builder.show();
			}
			
			@Override
			public void onRedownload(int position, PlanData data)
			{
				// When offline, an OK-only notice is shown and nothing is sent.
				if(!NetworkUtil.isOnline(getContext())){
					new AlertDialog.Builder(getContext())
							.setMessage(getString(R.string.network_not_connected))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
					return;
				}

				// A plan superseded by a newer purchase needs a Yes/Back confirmation, carrying
				// its transaction number, before re-downloading. Any other status starts the
				// re-download at once. The local name fragment here hides the static field.
				if (data.getPlanDataStatus() == PlanData.REDOWNLOADABLE_OVERRIDE) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    // getActivity is null once the fragment is detached, and then no dialog is
                    // shown.
                    if (activity != null) {
					    // override error
                        DialogFragment fragment =
                                AlertDialogFragment.createDialogFragment(MainActivity.REQUEST_CODE_REDOWNLOAD_OVERRIDE,
                                        R.string.rdreq_override_confirm,
                                        AlertDialogFragment.DIALOG_TYPE_CONFIRM_YES_BACK,
                                        data.getTranNo());
                        fragment.show(activity.getSupportFragmentManager(), "TAG_REDOWNLOAD_OVERRIDE");
                    }
                } else {
                    presentDownloadVC(data.getTranNo());
				}
			}

			@Override
			public void onShowSetting(int position, PlanData data)
			{
				// Show how to setting fragment
				MainActivity.getInstance().showHowToSettingFragment();
			}
		});
		
		adapter.setOnCountDownFinishListener(new PlanDataAdapter.OnCountDownFinishListener() {
			@Override
			public void onCountDownFinish(int position, PlanData data)
			{
				// When a countdown ends, the plan's status is recomputed before the list is
				// rebuilt from Realm.
				data.validatePlanDataStatus();
				loadData();
			}
		});
		
		recyclerView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement the listener; any other context makes attachment fail with a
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
    
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
	public interface OnFragmentInteractionListener
	{
		public void onFragmentInteraction(int function);
	}
	
    public void showSimPosition()
    {
		SharedPreferences preferences = BaseApplication.getAppPreferences();
		// A missing SELECTED_SLOT reads as 0xff, so when no slot has been saved the base SIM is
		// shown as current.
		if (preferences.getInt("SELECTED_SLOT", 0xff) == 0xff) {
			// Current is Base SIM.
			btBaseSim.setVisibility(View.VISIBLE);
			btOverlaySim.setVisibility(View.INVISIBLE);
		} else {
			// Current is Overlay SIM.
			btBaseSim.setVisibility(View.INVISIBLE);
			btOverlaySim.setVisibility(View.VISIBLE);
		}
    }
    
    public void reloadPlan()
    {
    	// Same as tapping reload: it shows the indicator and starts sendDQReq.
    	onClickReload();
    }

	/**
	 * Rebuilds the visible list from Realm. Example: with slot MSISDNs {A}, a REDOWNLOADABLE plan
	 * for B is listed, an AVAILABLE plan for A is listed, and an AVAILABLE plan for B is not. If
	 * no slot info has been obtained, nothing is listed and the empty view shows.
	 */
	private void loadData()
	{
		// 1. Get current SIM
		FragmentActivity activity = getActivity();
		// Outside MainActivity the previous slot info is kept.
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity)activity;
			mInternalSlotInfo = mainActivity.getInternalSlotInfo();
		}
		
		Set<String> msisdnSet = createMSISDNSet(mInternalSlotInfo);
		
		// 2. Load all plans from Realm
		ArrayList<PlanData> allList = PlanData.getAll();
		
		// 3. Fill data list by the same SIMs
		ArrayList<PlanData> resultList = new ArrayList<>(allList.size());
		if (mInternalSlotInfo != null) {
			for (PlanData item : allList) {
				// Status is recomputed before it is read, so the checks below see the current
				// status rather than the stored one.
				item.validatePlanDataStatus();
				// Plans in an error status are always listed, others only for a known MSISDN
				if (item.getPlanDataStatus() == PlanData.REDOWNLOADABLE
                                                            || item.getPlanDataStatus() == PlanData.REDOWNLOADABLE_OVERRIDE) {
					resultList.add(item);
				} else if (msisdnSet.contains(item.getDownloadMSISDN())) {
					resultList.add(item);
				}
			}
		}
		
		dataList = resultList;
		
		// 4. Update list view only when having data.
		if (dataList.isEmpty()) {
			frEmpty.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			frEmpty.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		
		// With an empty result the adapter keeps its old rows, and only the visibility switch
		// above reflects the change.
		if (!dataList.isEmpty() && this.adapter != null) {
			this.adapter.updateData(dataList);
		}
	}
	
	@NonNull
	private Set<String> createMSISDNSet(@Nullable InternalSlotInfo slotInfo) {
		Set<String> msisdnSet = new HashSet<>();
		// MSISDNs of the device's own slots
		if (slotInfo != null) {
			for (InternalSlotInfoEntry item : slotInfo.mSlotInfos) {
				if (item != null && !TextUtils.isEmpty(item.getMsIsdn())) {
					msisdnSet.add(item.getMsIsdn());
				}
			}
		}
		return msisdnSet;
	}

	/**
	 * Asks the server for the subscriber's plans and reconciles Realm with the reply. The
	 * indicator shown by onClickReload is hidden at the end of the chain or in the error handler.
	 */
	private void sendDQReq() {
		//check SIM information on device
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity)activity;
			mInternalSlotInfo = mainActivity.getInternalSlotInfo();
		}

		// Final because the response listener reads it. setInternalSlotInfo may add to or remove
		// from it while the response loop runs, which changes the filter for later items.
		final Set<String> msisdnSet = createMSISDNSet(mInternalSlotInfo);

		SharedPreferences prefs = BaseApplication.getAppPreferences();
		// Missing IDs are sent as empty strings.
		String masterId = prefs.getString("MASTER_ID", "");
		String subscriberId = prefs.getString("SUBSCRIBER_ID", "");

		// The request carries the pseudo slot's MSISDN and IMSI.
		final SlotInfoData slot = SlotInfoData.getPseudoSlot();

		// API object
		DQReq req = new DQReq(
				masterId, subscriberId,
				slot.getMsisdn(), slot.getImsi(),
				new DQRes.Listener() {
			@Override
			public void onResponse(DQRes response) {
				// A returned subscriber ID is saved with commit, so sendRDReq and sendDINotify,
				// which read it from preferences, use the new value afterwards.
				if (!TextUtils.isEmpty(response.subscriberId)) {
					// Store the received subscriber ID
					SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
					editor.putString("SUBSCRIBER_ID", response.subscriberId);
					editor.commit();
				}

				// Transaction of a requested re-download, if any
				String tranNo = BaseApplication.getAppPreferences().getString("TRANSACTION_NO", null);

				ArrayList<PlanData> realmUpdateList = new ArrayList<>();
				for (int i = 0 ; i < response.downloadList.size(); i++) {
					DQResDownload item = response.downloadList.get(i);
					PlanData planData = new PlanData(response, item);
					// Stored plan with the same masterId, subscriberId, productId and purchaseDays
					PlanData storedData = PlanData.getPlanData(
							response.masterId,
							response.subscriberId,
							item.productId, item.purchaseDays);

					// The requested re-download's row tells where the plan landed, so the slot
					// table is updated with that slot, IMSI and MSISDN. The key is then removed so
					// later replies don't repeat this; the local tranNo still holds the value for
					// the rest of this loop.
					if (!TextUtils.isEmpty(tranNo) && tranNo.equals(item.tranNo)) {
						// update slot information from parameter downloadSlot
						setInternalSlotInfo(msisdnSet, item.downloadSlot, item.downloadIMSI, item.downloadMSISDN);

						BaseApplication.getAppEditor().remove("TRANSACTION_NO").apply();
					}

					if (storedData != null) {
						// A plan already marked OVERRIDE is left untouched and not added.
						// PlanListChecker also spares OVERRIDE rows, so such a plan is neither
						// replaced nor deleted.
						if (storedData.getPlanDataStatus() == PlanData.REDOWNLOADABLE_OVERRIDE) {
							// DO NOTHING
							continue;
						} else if (storedData.getPlanDataStatus() == PlanData.REDOWNLOADABLE
								&& !storedData.getTranNo().equals(planData.getTranNo())) {
							// A new purchase was made for a plan with an error
							PlanData updatePlan = new PlanData(storedData);
							updatePlan.setPlanDataStatus(PlanData.REDOWNLOADABLE_OVERRIDE);
							realmUpdateList.add(updatePlan);
							continue;
						}
					}
					{
						// Local fields (downloaded flag, use start date, status) from a stored row
						// with the same transaction number replace whatever the constructor set.
						PlanData dbPlan = PlanData.getPlanData(item.tranNo);
						if (dbPlan != null) {
							planData.setDownloaded(dbPlan.isDownloaded());
							planData.setUseStartDate(dbPlan.getUseStartDate());
							planData.setPlanDataStatus(dbPlan.getPlanDataStatus());
						}
					}
					// compare planStatus with subscriberData list.
					String status = item.planStatus.toLowerCase();
					if (status.contains("fail")) {
						planData.setDownloaded(false);
					} else if ( status.contains("success")) {
						planData.setDownloaded(true);
						// check msisdn - skip downloaded plans whose MSISDN is not in the local slots
						if (!msisdnSet.contains(item.downloadMSISDN)) {
							continue;
						}
					}
					realmUpdateList.add(planData);
				}

				// Plans stored locally but missing from the response are removed
				PlanListChecker planListChecker = new PlanListChecker(PlanData.getAll());
				planListChecker.judge(realmUpdateList);
				{
					Realm realm = BaseApplication.getAppDatabase();
					// The deletions and the upsert are committed together in one transaction.
					realm.beginTransaction();
					for (PlanData invalidPlanData : planListChecker.getInvalidPlans()) {
						invalidPlanData.deleteFromRealm();
					}
					realm.insertOrUpdate(realmUpdateList);
					realm.commitTransaction();
				}


				// The chain continues with DINotify for "start" plans, then the pseudo-slot check,
				// which either hides the indicator or switches slots.
				checkReDownloadable();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error Realm is left as it was; the list is redrawn from it and the
				// indicator is hidden.
				loadData();
				MainActivity activity = MainActivity.getInstance();
				activity.hideIndicator();
			}
		});

		//add  request to queue
		BaseApplication.getRequestQueue().add(req);
	}

	/**
	 * Example: slot 1 holds MSISDN A and the reply says B, so A leaves the set and B joins, and
	 * later items downloaded to A are skipped. An empty slot gets a new in-use entry instead. An
	 * out-of-range slot or missing slot info changes nothing.
	 */
	private void setInternalSlotInfo(@NonNull Set<String> msisdnSet, int slot, @NonNull String imsi, @NonNull String msisdn) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity)activity;
			InternalSlotInfo slotInfo = mainActivity.getInternalSlotInfo();
			if (slotInfo != null && slot >= 0 && slot < slotInfo.mSlotInfos.length) {
				InternalSlotInfoEntry item = slotInfo.mSlotInfos[slot];
				if (item == null) {
					// update parameter to INTERNAL SLOT INFO
					InternalSlotInfoEntry newItem = new InternalSlotInfoEntry(imsi, msisdn, true);
					slotInfo.mSlotInfos[slot] = newItem;

					// Remember the MSISDN for the plan filter
					msisdnSet.add(msisdn);

				} else {
						// 正しくないMSISDNはクリア
						msisdnSet.remove(item.getMsIsdn());

						// 更新
						item.setImsi(imsi);
						item.setMsIsdn(msisdn);
						item.setInUsed(true);

						// Remember the MSISDN for the plan filter
						msisdnSet.add(msisdn);
				}
				
				// The activity's object was edited in place, and the field now points at it too.
				mInternalSlotInfo = slotInfo;
			}
		}
	}

	/**
	 * Switches the modem to the plan's download slot and, on status 0, records that plan as the
	 * one in use.
	 */
	private void startToUsePlan(PlanData data)
	{
		MainActivity.showIndicator("プランを切り替え中");

		final int slotNo = data.getDownloadSlot();
		
		mSimChannelApi.changeSlot(data.getDownloadSlot(), new SimChannelApi.IntegerResponse() {		
			@Override
			public void integerResponse(int status)
			{
				if (status == 0) {
					// Success
					Logger.v("Switch slot to " + slotNo);
					Const.Toast.showLong(getActivity(), "Slot " + slotNo + "へ切り替えました");
					
					// Save selected slot number
					BaseApplication.getAppEditor().putInt("SELECTED_SLOT", slotNo).apply();

					// Within one transaction every USING plan drops to AVAILABLE before the chosen
					// plan becomes USING. The start date is set only on first use, so switching
					// back to a plan keeps its original date.
					Realm realm = BaseApplication.getAppDatabase();
					realm.beginTransaction();
					
					// Clear all busing plan.
					ArrayList<PlanData> list = PlanData.getAll();
					for(PlanData item : list) {
						if (item.getPlanDataStatus() == PlanData.USING) {
							item.setPlanDataStatus(PlanData.AVAILABLE);
						}
					}
					
					// Check Date
					if (data.getUseStartDate() == null) {
						data.setUseStartDate(new Date());
					}

					// Mark busing plan
					data.setPlanDataStatus(PlanData.USING);

					realm.commitTransaction();

					// The reset comes after the commit, so the new state is stored first. On
					// success the indicator is left showing.
					mSimChannelApi.doReset();
				} else {
					Logger.v("Failed to switch");
					Const.Toast.showLong(getActivity(), "Failed to switch");
				}
				
				loadData();

				if (status != 0) {
					MainActivity.hideIndicator();
				}
			}
		});
	}

	/**
	 * Opens the buy screen and commits TRANSACTION_NO before the request goes out; the next
	 * sendDQReq uses that number to update the slot table.
	 */
	public void presentDownloadVC(@NonNull String tranNo) {
		mBuyFragment = MainActivity.getInstance().showBuyFragment(getString(R.string.redownload_plan));
		BaseApplication.getAppEditor()
				.putBoolean("IS_REQUESTED_RELOAD_PLAN", true)
				.putString("TRANSACTION_NO", tranNo)
				.commit();
		sendRDReq(tranNo);
	}
	
	/**
	 * A non-success reply and a network error both end in showFailed; only success goes on to
	 * write the data to the SIM.
	 */
	private void sendRDReq(String tranNo) {
		SharedPreferences prefs = BaseApplication.getAppPreferences();
		String masterId = prefs.getString("MASTER_ID", "");
		String subscriberId = prefs.getString("SUBSCRIBER_ID", "");
		
		// API object
		RDReq req = new RDReq(
				masterId, subscriberId,
				tranNo,
				new RDRes.Listener()
				{	
					@Override
					public void onResponse(RDRes response)
					{
						if (response.isSuccess()) {
							// SDKのwriteDataメソッドを呼ぶ
							writeDownloadDataToSim(response);

						} else {
							// 失敗
							mBuyFragment.showFailed();
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// 失敗
						mBuyFragment.showFailed();
					}
				}
		);
		
		//add  request to queue
		BaseApplication.getRequestQueue().add(req);
	}
	
	/**
	 * Uses the application's SIM API rather than the field. The time between the call and the
	 * callback is shown as a toast; for example, 2500 ms shows as 2.5 sec.
	 */
	private void writeDownloadDataToSim(final RDRes rdRes) {
		SimChannelApi api = BaseApplication.getInstance().getSimChannelApi();
		
		final long start = System.currentTimeMillis();

		api.writeDataToSim(
				rdRes.appSDKData,
				new SimChannelApi.WriteDataResponse() {

			@Override
			public void writeDataResponse(WriteData response) {
				long elapsed = System.currentTimeMillis() - start;
				double elapsedSecond = elapsed / 1000.0;
				Const.Toast.show(elapsedSecond + " sec");
				
				// A null result counts as failure. Either way, the server is told the outcome
				// through sendDINotify.
				if (response != null && response.isSuccess()) {
					// 成功
					sendDINotify(rdRes.tranNo, "SDKsuccess", rdRes);
				} else {
					// 失敗
					sendDINotify(rdRes.tranNo, "SDKfail", rdRes);
				}
			}
		});
	}
	
	/**
	 * Reports the SIM write outcome and stores the plan built from the sendRDReq reply and this
	 * reply. A failure reply or a network error shows failure on mBuyFragment.
	 */
	private void sendDINotify(String transNo, String status, final RDRes rdRes) {
		SharedPreferences prefs = BaseApplication.getAppPreferences();
		String masterId = prefs.getString("MASTER_ID", "");
		String subscriberId = prefs.getString("SUBSCRIBER_ID", "");
		
		// API object
		DINotify req = new DINotify(
				masterId, subscriberId,
				transNo, status,
				new DINotifyRes.Listener() {

					@Override
					public void onResponse(DINotifyRes response) {
						if (response.isSuccess()) {
							// 成功
							PlanData data = new PlanData(rdRes, response);

							// status is the string passed in by writeDownloadDataToSim, so this
							// branch is the successful write.
							if (status.equals("SDKsuccess")) {
								// 再ダウンロードした場合はダウンロード済みとする
								data.setPlanDataStatus(PlanData.AVAILABLE);
								data.setDownloaded(true);

								Realm realm = BaseApplication.getAppDatabase();
								realm.beginTransaction();
								realm.insertOrUpdate(data);
								realm.commitTransaction();

								// If the plan was written to the slot currently saved as selected
								// (0xff when none is saved), a switch to slot 18 is requested.
								// checkRequestSwitchToPseudoSlot acts on that request at the end
								// of the next reload chain.
								if (response.downloadSlot == BaseApplication.getAppPreferences()
										.getInt("SELECTED_SLOT", 0xff)) {
									BaseApplication.getAppEditor()
											.putBoolean("IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT", true)
											.commit();
								}

								mBuyFragment.showSuccess();
							} else {
								// A stored OVERRIDE status survives the failure. Otherwise the
								// plan becomes REDOWNLOADABLE, which loadData lists whatever its
								// MSISDN.
								PlanData planData = PlanData.getPlanData(transNo);
								if (planData != null && planData.getPlanDataStatus() == PlanData.REDOWNLOADABLE_OVERRIDE) {
									data.setPlanDataStatus(PlanData.REDOWNLOADABLE_OVERRIDE);
								} else {
									data.setPlanDataStatus(PlanData.REDOWNLOADABLE);
								}
								data.setDownloaded(false);

								Realm realm = BaseApplication.getAppDatabase();
								realm.beginTransaction();
								realm.insertOrUpdate(data);
								realm.commitTransaction();

								// 失敗
								mBuyFragment.showFailed();
							}
						} else {
							// 失敗
							mBuyFragment.showFailed();
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 失敗
						mBuyFragment.showFailed();
					}
				}
		);
		
		//add  request to queue
		BaseApplication.getRequestQueue().add(req);
	}

	/**
	 * Reports "SDKfail" for each plan, one request at a time, starting the next request from the
	 * callback. Success and error are handled alike, so the chain reaches the end. Example with
	 * three plans: indexes 0, 1 and 2 are sent, then index 3 calls checkRequestSwitchToPseudoSlot.
	 */
	private void sendDINotifyForReDownloadable(final ArrayList<PlanData> planDataList, final int index) {
		if (index >= planDataList.size()) {
			checkRequestSwitchToPseudoSlot();
			return;
		}

		SharedPreferences prefs = BaseApplication.getAppPreferences();
		String masterId = prefs.getString("MASTER_ID", "");
		String subscriberId = prefs.getString("SUBSCRIBER_ID", "");

		// API object
		DINotify req = new DINotify(
				masterId, subscriberId,
				planDataList.get(index).getTranNo(), "SDKfail",
				new DINotifyRes.Listener() {

					@Override
					public void onResponse(DINotifyRes response) {
						PlanData data = planDataList.get(index);
						Realm realm = BaseApplication.getAppDatabase();
						realm.beginTransaction();
						// OVERRIDE is kept; any other status becomes REDOWNLOADABLE, and the plan
						// is marked not downloaded.
						if (data.getPlanDataStatus() != PlanData.REDOWNLOADABLE_OVERRIDE) {
							data.setPlanDataStatus(PlanData.REDOWNLOADABLE);
						}
						data.setDownloaded(false);
						realm.insertOrUpdate(data);
						realm.commitTransaction();

						sendDINotifyForReDownloadable(planDataList, index + 1);
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						PlanData data = planDataList.get(index);
						Realm realm = BaseApplication.getAppDatabase();
						realm.beginTransaction();
						if (data.getPlanDataStatus() != PlanData.REDOWNLOADABLE_OVERRIDE) {
							data.setPlanDataStatus(PlanData.REDOWNLOADABLE);
						}
						data.setDownloaded(false);
						realm.insertOrUpdate(data);
						realm.commitTransaction();

						sendDINotifyForReDownloadable(planDataList, index + 1);
					}
				}
		);

		//add  request to queue
		BaseApplication.getRequestQueue().add(req);
	}

	/**
	 * With no "start" plans, the chain goes straight to the pseudo-slot check.
	 */
	private void checkReDownloadable() {
		ArrayList<PlanData> planDataList = getTargetPlanList();

		if (planDataList.size() == 0) {
			checkRequestSwitchToPseudoSlot();
		} else {
			sendDINotifyForReDownloadable(planDataList, 0);
		}
	}

	/**
	 * The flag is cleared before switching, so one request causes one switch. Without the flag,
	 * the list is redrawn and the indicator hidden, which ends the reload.
	 */
	private void checkRequestSwitchToPseudoSlot() {
		SharedPreferences preferences = BaseApplication.getAppPreferences();
		boolean isRequestedSwitchToPseudoSlot
				= preferences.getBoolean("IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT", false);
		if (isRequestedSwitchToPseudoSlot) {
			BaseApplication.getAppEditor()
					.putBoolean("IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT", false)
					.commit();

			startToSwitchPseudoSlot();
		} else {
			loadData();
			MainActivity activity = MainActivity.getInstance();
			activity.hideIndicator();
		}
	}

	/**
	 * Selects plans whose server plan status is "start", compared case-insensitively.
	 */
	private ArrayList<PlanData> getTargetPlanList() {
		ArrayList<PlanData> planDataList = new ArrayList<>();
		ArrayList<PlanData> allList = PlanData.getAll();
		for (PlanData planData : allList) {
			String planStatus = planData.getPlanStatus().toLowerCase();
			if (planStatus.equals("start")) {
				planDataList.add(planData);
			}
		}

		return planDataList;
	}

	/**
	 * OK-only message shown after a failed SIM switch.
	 */
	private void showRebootAlert(String reason)
	{
		new AlertDialog.Builder(getContext())
		.setMessage(reason)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}
	
	/**
	 * This dialog has no button and is not cancelable, so the user cannot close it.
	 */
	private void showRebootAlert()
	{
		String message = getString(R.string.reboot_by_change_slot);
		new AlertDialog.Builder(getContext())
		.setMessage(message)
		.setCancelable(false)
		.show();
	}
	
	/**
	 * Shown only when leaving the overlay side. The execute button runs startToSwitchSim; cancel
	 * does nothing.
	 */
	private void showSwitchConfirmationAlert()
	{
		new AlertDialog.Builder(getContext())
		.setMessage("ご利用端末の通信設定で「データローミング」が無効になっていることをご確認ください。国外で有効のまま切り替えを行うと、国内SIMの通信事業者からデータローミング費用の請求がある場合があります。")
		.setCancelable(false)
		.setPositiveButton(getString(R.string.sim_switch_execute), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startToSwitchSim();
			}
		})
		.setNegativeButton(getString(R.string.sim_switch_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.show();
	}
	
	/**
	 * The target comes from SELECTED_SLOT: 0xff switches to slot 18, and any other value switches
	 * to 0xff. The buttons are flipped before the call and flipped back on any non-zero result. On
	 * success every USING plan becomes NOT_AVAILABLE, the slot is saved and the modem is reset.
	 */
	private void startToSwitchSim()
	{
		MainActivity.showIndicator("SIM切り替え中");
		
		if (BaseApplication.getAppPreferences().getInt("SELECTED_SLOT", 0xff) == 0xff) {
			// Switch to overlay SIM
			btBaseSim.setVisibility(View.INVISIBLE);
			btOverlaySim.setVisibility(View.VISIBLE);
			
			// Results 1 and 2 are logged as slot in use and slot missing. Each failure shows a
			// toast and then the reboot alert.
			mSimChannelApi.changeSlot(18, new SimChannelApi.IntegerResponse() {
				
				@Override
				public void integerResponse(int result) {
					String errorMessage = "変なSIMへの切り替えに失敗しました。";
					
					
					switch (result) {
					case 0:
						// Success
						errorMessage = "変なSIMへ切り替えました。";
						Logger.v("[Switch SIM] Switch Success.");
						Const.Toast.showLong(getActivity(), "変なSIMへ切り替えました。");
						
						// Save selected slot number
						BaseApplication.getAppEditor().putInt("SELECTED_SLOT", 18).apply();
						
						{
							Realm realm = BaseApplication.getAppDatabase();
							realm.beginTransaction();
							ArrayList<PlanData> realmList = PlanData.getAll();
							for (PlanData data : realmList) {
								if (data.getPlanDataStatus() == PlanData.USING) {
									data.setPlanDataStatus(PlanData.NOT_AVAILABLE);
								}
							}
							realm.commitTransaction();
						}
						
						mSimChannelApi.doReset();
						break;
					case 1:
						errorMessage = "変なSIMへの切り替えに失敗しました。";
						Logger.v("[Switch SIM] Slot in use.");
						Const.Toast.showLong(getActivity(), "変なSIMへの切り替えに失敗しました。");
						btBaseSim.setVisibility(View.VISIBLE);
						btOverlaySim.setVisibility(View.INVISIBLE);
						break;
					case 2:
						errorMessage = "変なSIMへの切り替えに失敗しました。";
						Logger.v("[Switch SIM] Slot doesn't exist.");
						Const.Toast.showLong(getActivity(), "変なSIMへの切り替えに失敗しました。");
						btBaseSim.setVisibility(View.VISIBLE);
						btOverlaySim.setVisibility(View.INVISIBLE);
						break;
					default:
						errorMessage = "変なSIMへの切り替えに失敗しました。";
						Logger.v("[Switch SIM] Unknown Error.");
						Const.Toast.showLong(getActivity(), "変なSIMへの切り替えに失敗しました。");
						btBaseSim.setVisibility(View.VISIBLE);
						btOverlaySim.setVisibility(View.INVISIBLE);
						break;
					}
					
					loadData();

					// errorMessage is shown only for failures; on success the indicator stays up
					// through the reset.
					if (result != 0) {
						MainActivity.hideIndicator();
						showRebootAlert(errorMessage);
					}
				}
			});
		} else {

			// Switch to base SIM
			btBaseSim.setVisibility(View.VISIBLE);
			btOverlaySim.setVisibility(View.INVISIBLE);
			
			// Mirrors the branch above, with 0xff as the target and the button states reversed.
			mSimChannelApi.changeSlot(0xff, new SimChannelApi.IntegerResponse() {
				
				@Override
				public void integerResponse(int result) {
					String errorMessage = "国内SIMへの切り替えに失敗しました。";
					
					
					switch (result) {
					case 0:
						// Success
						errorMessage = "国内SIMへ切り替えました。";
						Logger.v("[Switch SIM] Switch Success.");
						Const.Toast.showLong(getActivity(), "国内SIMへ切り替えました。");
						
						// Save selected slot number
						BaseApplication.getAppEditor().putInt("SELECTED_SLOT", 0xff).apply();
						
						{
							Realm realm = BaseApplication.getAppDatabase();
							realm.beginTransaction();
							ArrayList<PlanData> realmList = PlanData.getAll();
							for (PlanData data : realmList) {
								if (data.getPlanDataStatus() == PlanData.USING) {
									data.setPlanDataStatus(PlanData.NOT_AVAILABLE);
								}
							}
							realm.commitTransaction();
						}
						
						mSimChannelApi.doReset();
						break;
					case 1:
						errorMessage = "国内SIMへの切り替えに失敗しました。";
						Logger.v("[Switch SIM] Slot in use.");
						Const.Toast.showLong(getActivity(), "国内SIMへの切り替えに失敗しました。");
						btBaseSim.setVisibility(View.INVISIBLE);
						btOverlaySim.setVisibility(View.VISIBLE);
						break;
					case 2:
						errorMessage = "国内SIMへの切り替えに失敗しました。";
						Logger.v("[Switch SIM] Slot doesn't exist.");
						Const.Toast.showLong(getActivity(), "国内SIMへの切り替えに失敗しました。");
						btBaseSim.setVisibility(View.INVISIBLE);
						btOverlaySim.setVisibility(View.VISIBLE);
						break;
					default:
						errorMessage = "国内SIMへの切り替えに失敗しました。";
						Logger.v("[Switch SIM] Unknown Error.");
						Const.Toast.showLong(getActivity(), "国内SIMへの切り替えに失敗しました。");
						btBaseSim.setVisibility(View.INVISIBLE);
						btOverlaySim.setVisibility(View.VISIBLE);
						break;
					}
					
					loadData();

					if (result != 0) {
						MainActivity.hideIndicator();
						showRebootAlert(errorMessage);
					}
				}
			});
		}
	}

	/**
	 * Reached only from checkRequestSwitchToPseudoSlot. On success it also sets
	 * SUPPRESS_SWITCH_TO_PSEUDO_SLOT_MESSAGE. Unlike startToSwitchSim, it doesn't touch the
	 * buttons and shows no alert on failure.
	 */
	private void startToSwitchPseudoSlot() {
		mSimChannelApi.changeSlot(18, new SimChannelApi.IntegerResponse() {

			@Override
			public void integerResponse(int result) {
				switch (result) {
					case 0:
						// Success
						Logger.v("[Switch SIM] Switch Success.");
						Const.Toast.showLong(getActivity(), "疑似スロットへ切り替えました。");
						// Save selected slot number
						BaseApplication.getAppEditor().putInt("SELECTED_SLOT", 18).apply();
						{
							Realm realm = BaseApplication.getAppDatabase();
							realm.beginTransaction();
							ArrayList<PlanData> realmList = PlanData.getAll();
							for (PlanData data : realmList) {
								if (data.getPlanDataStatus() == PlanData.USING) {
									data.setPlanDataStatus(PlanData.NOT_AVAILABLE);
								}
							}
							realm.commitTransaction();
						}
						BaseApplication.getAppEditor()
								.putBoolean("SUPPRESS_SWITCH_TO_PSEUDO_SLOT_MESSAGE", true)
								.commit();
						mSimChannelApi.doReset();
						break;
					case 1:
						Logger.v("[Switch SIM] Slot in use.");
						Const.Toast.showLong(getActivity(), "疑似スロットへの切り替えに失敗しました。");
						break;
					case 2:
						Logger.v("[Switch SIM] Slot doesn't exist.");
						Const.Toast.showLong(getActivity(), "疑似スロットへの切り替えに失敗しました。");
						break;
					default:
						Logger.v("[Switch SIM] Unknown Error.");
						Const.Toast.showLong(getActivity(), "疑似スロットへの切り替えに失敗しました。");
						break;
				}

				loadData();

				if (result != 0) {
					MainActivity.hideIndicator();
				}
			}
		});
	}

	// event handler

	@OnClick(R.id.bt_switch_sim)
	void onClickSwitchSim() {

		SharedPreferences preferences = BaseApplication.getAppPreferences();

		// From the base SIM the switch starts at once; from any other slot the roaming
		// confirmation comes first.
		if (preferences.getInt("SELECTED_SLOT", 0xff) == 0xff) {
			startToSwitchSim();
		} else {
			showSwitchConfirmationAlert();
		}
	}

	@OnClick(R.id.bt_reload)
	void onClickReload() {
		MainActivity.showIndicator("購入したプランを再取得中");

		sendDQReq();
	}

	@OnClick(R.id.btn_show_plan)
	void onClickShowPlan() {
		// Sends the user to the purchase tab.
		MainActivity activity = MainActivity.getInstance();
		activity.openTab(MainActivity.TAB_PURCHASE);
	}

	@Nullable
	private DQRes readDQResFromAsset() {
		return null;
	}

	/**
	 * Finds stored plans with no counterpart in a result list, matching on masterId, subscriberId,
	 * productId and purchaseDays. Example: stored keys K1, K2 and K3 against results K1 and K3
	 * leave K2 invalid, unless K2 is REDOWNLOADABLE_OVERRIDE.
	 */
	private static class PlanListChecker {
		private final ArrayList<PlanData> mPlans;
		private final ArrayList<PlanData> mInvalidPlanList = new ArrayList<>();

		PlanListChecker(@NonNull ArrayList<PlanData> plans) {
			mPlans = plans;
		}

        /**
         * A nested scan, comparing each stored plan with each result. Matches found by judge are
         * appended to the invalid list, which is never cleared between calls.
         */
        void judge(@NonNull ArrayList<PlanData> results) {
            for (PlanData plan : mPlans) {
                boolean found = false;
                for (PlanData data : results) {
                    if (plan.getMasterId().equals(data.getMasterId())
                            && plan.getSubscriberId().equals(data.getSubscriberId())
                            && plan.getProductId().equals(data.getProductId())
                            && plan.getPurchaseDays() == data.getPurchaseDays()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    if (plan.getPlanDataStatus() != PlanData.REDOWNLOADABLE_OVERRIDE) {
                        mInvalidPlanList.add(plan);
                    }
                }
            }
        }

		/**
		 * Returns the internal list itself, not a copy.
		 */
		ArrayList<PlanData> getInvalidPlans() {
			return mInvalidPlanList;
		}

	}
}
