/*
 * Finds one working channel to the SIM card and routes every later command through it. The
 * constructor walks stepOrder. Each init method either starts its client or calls advanceStep to
 * try the next entry. A client that succeeds sets currentMode and posts MSG_INIT_SUCCESS. If the
 * end of stepOrder is reached, MSG_INIT_FAIL is posted instead. Results reach ResultListener
 * through handler, so they arrive on the Looper of the thread that built the manager. After
 * success, currentMode picks the client used by the getters, transceive, send and getResponse.
 * While it is NO_STEP, those calls return -1 or null, or do nothing.
 */
package com.lanbemex.duosim3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

public class CardManager {

    private ResultListener listener;
	/**
	 * Mode of the channel that succeeded. It stays NO_STEP until a client callback sets it, and no
	 * method here sets it back to NO_STEP.
	 */
	private int currentMode = NO_STEP;

	/**
	 * Built with no Looper argument, so it binds to the Looper of the constructing thread. Client
	 * callbacks and ApduSendThread post here, so every listener and apduCallback call runs on that
	 * one thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SmartCardUtils.printLog("Message What=" + msg.what);			
			switch (msg.what) {				
			case MSG_APDU_RESULT:
				if (apduCallback != null) {
					apduCallback.onResponse((byte[]) msg.obj);
				}
				break;
			case MSG_SYNC_DATA:
				SmartCardUtils.printLog("received Sync Data");
				syncData = (byte[]) msg.obj;
				break;				
			case MSG_INIT_SUCCESS:
                if(listener != null) {
                    // currentMode is set before the success message is posted, so the listener
                    // receives the mode of the channel that succeeded.
                    listener.onResult(true, currentMode);
                }
                break;
			case MSG_INIT_FAIL:
                if(listener != null) {
                    listener.onResult(false, NO_STEP);
                }
				break;
			default:
				break;
			}
		}
	};     	

    /**
     * The MSG values are handler message codes. The STEP values are both the entries of stepOrder
     * and the values that currentMode takes.
     */
    public static final int MSG_INIT_SUCCESS = 0;
    public static final int MSG_INIT_FAIL = 1;
    public static final int MSG_APDU_RESULT = 10;
    public static final int MSG_SYNC_DATA = 20;
    public static final int STEP_OMA = 0;
    public static final int STEP_UICC = 1;
    public static final int STEP_SMS = 2;
    public static final int STEP_CONTACTS = 3;
    public static final int STEP_PHONEBOOK = 4;
    public static final int NO_STEP = -1;
	private Context context;
	private OmaSeConnector omaClient;
	private CarrierChannel usimClient;
	private SmsCardHelper smsClient;
	private AdnClient adnClient;
    private PhonebookClient phonebookClient;
	private ApduCallback apduCallback;

	// Order in which the card channels are tried
	private int[] stepOrder = new int[]{

			STEP_UICC,
			STEP_OMA,
			STEP_SMS,
            STEP_PHONEBOOK,
            STEP_CONTACTS};

	/**
	 * -1 lets every step run. Any STEP value makes each init method skip every step except that
	 * one. Example: mode 2 (STEP_SMS) skips UICC and OMA and tries SMS; if SMS fails, the last two
	 * steps are skipped and MSG_INIT_FAIL is posted.
	 */
	private int requestedMode = -1;
	private String serviceId, deviceId;
    /**
     * Index into stepOrder of the step being tried. advanceStep increments it, and runNextStep
     * resets it to 0 once the array is exhausted.
     */
    private int stepIndex;
	private byte[] syncData;

    /**
     * Lower-case substrings matched against Build.MANUFACTURER. A match skips the OMA step only.
     */
    private String[] blockedManufacturers = new String[]{"asus"};

	private Object lock = new Object();

    /**
     * Global switches read at the start of each init method; false makes that step call
     * advanceStep at once. ENABLE_CONTACTS gates both contact-based steps.
     */
    public static boolean ENABLE_OMA = true;
    public static boolean ENABLE_USIM = true;
    public static boolean ENABLE_SMS = true;
    public static boolean ENABLE_CONTACTS = true;

	/**
	 * When true, the constructor reports failure at once unless SmartCardUtils.getSimState returns
	 * a value above 0.
	 */
	public static boolean CHECK_SIM_STATE = true;

    /**
     * Passes the same flag to the static switch of each of the five client classes. In
     * OmaSeConnector, false makes checkSlimDuet accept any opened channel without probing the
     * card.
     */
    public static void setTestMode(boolean isTest) {

        OmaSeConnector.setTestMode(isTest);
        CarrierChannel.setSlimDuetEnabled(isTest);
        SmsCardHelper.setEnabled(isTest);
        AdnClient.setTestMode(isTest);
        PhonebookClient.setTestMode(isTest);
    }

	/**
	 * Starts channel discovery immediately, but the outcome only arrives later through listener.
	 * Callers should wait for onResult to report success before using transceive or the getters.
	 */
	public CardManager(Context context, int mode, String serviceId, String deviceId, ResultListener listener) {

		this.context = context;
		this.serviceId = serviceId;
		this.deviceId = deviceId;
        this.listener = listener;
        // Each new manager starts from the first entry of stepOrder, with
        // SmartCardUtils.mCmdSession at 0.
        SmartCardUtils.mCmdSession = 0;
        stepIndex = 0;                

        // Must run before runNextStep. isBlockedManufacturer reads the static manufacturer field
        // filled in here, and calling toLowerCase on a still-null value would throw
        // NullPointerException.
        logDeviceInfo();

		boolean isSimInsert = true;

        // With CHECK_SIM_STATE false, the SIM check is skipped and isSimInsert stays true.
        if(CHECK_SIM_STATE) {
            if(SmartCardUtils.getSimState(context) > 0) {
				isSimInsert = true;
			} else {
				isSimInsert = false;
			};
		}

		requestedMode = mode;

        if(isSimInsert) {
            runNextStep();
        } else {
            // The failure is posted rather than called directly, so the listener fires after the
            // constructor returns, on the handler's thread.
            handler.sendEmptyMessage(MSG_INIT_FAIL);
        }
	}

    /**
     * Asks the client of the active mode for its state; for OMA that is the card type parsed
     * during its probe. Returns -1 while currentMode is NO_STEP.
     */
    public int getCardState() {

        int state = -1;

        switch (currentMode) {
            case STEP_OMA:

                state = omaClient.getStatus();

                break;

            case STEP_UICC:

                state = usimClient.getCardType();

                break;

            case STEP_SMS:

                state = smsClient.getResponseStatus();

                break;

            case STEP_CONTACTS:

                state = phonebookClient.getState();

                break;

            case STEP_PHONEBOOK:

                state = adnClient.getState();

                break;
        }

        return state;
    }

    /**
     * Same dispatch as getCardState, but returns the client's CardInfo2, or null while currentMode
     * is NO_STEP.
     */
    public CardInfo2 getCardInfo() {

        CardInfo2 response = null;

        switch (currentMode) {
            case STEP_OMA:

                response = omaClient.getCardStatus();

                break;

            case STEP_UICC:

                response = usimClient.getCardInfo();

                break;

            case STEP_SMS:

                response = smsClient.getResponseBuffer();

                break;

            case STEP_CONTACTS:

                response = phonebookClient.getCardInfo();

                break;

            case STEP_PHONEBOOK:

                response = adnClient.getCardInfo();

                break;
        }

        return response;
	};

    public int getMode() {

		return currentMode;
	}

    /**
     * Only the two contact-based modes keep records; every other mode, including NO_STEP, gives
     * -1. STEP_PHONEBOOK reads adnClient and STEP_CONTACTS reads phonebookClient, matching the
     * modes set by initContacts and initPhonebook.
     */
    public int getContactCount() {

        int count = -1;

        if(currentMode == STEP_PHONEBOOK) {

            count = adnClient.getCount();
        }

        else if(currentMode == STEP_CONTACTS) {

            count = phonebookClient.getCount();
        }

        return count;
    }

    /**
     * Capacity of the same store that getContactCount counts, with the same -1 for other modes.
     */
    public int getContactCapacity() {

        int count = -1;

        if(currentMode == STEP_PHONEBOOK) {

            count = adnClient.getCapacity();
        }

        else if(currentMode == STEP_CONTACTS) {

            count = phonebookClient.getCapacity();
        }

        return count;
	}

    /**
     * Returns -1 unless the SMS channel is the active one.
     */
    public int getSmsWriteMode() {

        int writeMode = -1;

        if(currentMode == STEP_SMS) {

            writeMode = smsClient.getWriteMode();
        }

        return writeMode;
	}

    /**
     * In SMS mode the value comes from smsClient.getCurrentSlot; in STEP_CONTACTS it is the
     * phonebook record length; otherwise -1.
     */
    public int getRecordLength() {

        int length = -1;

        if(currentMode == STEP_SMS) {

            length = smsClient.getCurrentSlot();
        }

        else if(currentMode == STEP_CONTACTS) {

            length = phonebookClient.getRecordLength();
        }

        return length;
    }

    /**
     * Only the two contact-based clients are reset; in other modes the call has no effect.
     */
    public void reset() {
        
        if(currentMode == STEP_PHONEBOOK) {

            adnClient.reset();
        }

        else if(currentMode == STEP_CONTACTS) {

            phonebookClient.reset();
        }
    }

	/**
	 * Dispatches on stepOrder[stepIndex]. A skipped or failed step calls advanceStep, which calls
	 * back here, so a chain of skips recurses at most once per entry before the failure branch.
	 * STEP_PHONEBOOK starts initContacts and STEP_CONTACTS starts initPhonebook.
	 */
	private void runNextStep() {

		if (stepIndex < stepOrder.length) {

			switch (stepOrder[stepIndex]) {
                case STEP_OMA:

				    initOma();

				    break;

                case STEP_UICC:

                    initUsim();

				    break;

                case STEP_SMS:

				    initSms();

                    break;

                case STEP_PHONEBOOK:

				    initContacts();

				    break;

                case STEP_CONTACTS:

                    initPhonebook();

                    break;
			}

		} else {

            // With all five steps exhausted, stepIndex goes back to 0. The failure then goes
            // through the handler and reaches the listener as (false, NO_STEP).
            stepIndex = 0;

			Message.obtain(handler, MSG_INIT_FAIL).sendToTarget();
		}
	}

    private void advanceStep() {

        stepIndex++;

        runNextStep();
    }

    /**
     * Only the device value is lower-cased, so entries of blockedManufacturers must already be
     * lower case to match.
     */
    private boolean isBlockedManufacturer() {

        for (int i = 0; i < blockedManufacturers.length; i++) {

            if (manufacturer.toLowerCase().contains(blockedManufacturers[i])) {

                return true;
            }
        }

        return false;
    }

	/**
	 * Skipped when OMA is disabled, when SmartCardUtils.hasSEPackage is false, on a blocked
	 * manufacturer, or when another mode was requested. Otherwise OmaSeConnector starts
	 * connecting, and its InitListener chooses between success and the next step.
	 */
	private void initOma() {

        if(!ENABLE_OMA || !SmartCardUtils.hasSEPackage(context) || isBlockedManufacturer()) {

            advanceStep();

            return;
        }

		if (requestedMode > -1 && requestedMode != STEP_OMA) {

            advanceStep();

			return;
		}

		omaClient = new OmaSeConnector(context, serviceId, new OmaSeConnector.InitListener() {

			@Override
			public void onInitResult(boolean isSuccess) {

				if (isSuccess) {

                    currentMode = STEP_OMA;

                    Message.obtain(handler, MSG_INIT_SUCCESS).sendToTarget();

				} else {

					// The failed client is closed and set to null before advanceStep, so release
					// later skips it.
					omaClient.closeChannel();
					omaClient = null;

                    advanceStep();
				}
			}
		});
	}

	
    /**
     * First entry in stepOrder. It needs no runtime permission, only ENABLE_USIM and a matching
     * requestedMode.
     */
    private void initUsim() {

        if(!ENABLE_USIM) {

            advanceStep();

            return;
        }

        if (requestedMode > -1 && requestedMode != STEP_UICC) {

            advanceStep();

			return;
		}

		usimClient = new CarrierChannel(context, serviceId, new CarrierChannel.ResultListener() {

			@Override
			public void onResult(boolean isSuccess) {
				
				if (isSuccess) {
					
					currentMode = STEP_UICC;

					Message.obtain(handler, MSG_INIT_SUCCESS).sendToTarget();

				} else {

					usimClient.closeChannel();

					usimClient = null;

                    advanceStep();
				}
			}
		});
	}

    /**
     * Looks up ActivityCompat by reflection. If the support library is absent, the runtime
     * permission checks below are skipped and permission is assumed.
     */
    private boolean isSupportLibraryPresent() {

        try {
            Class.forName("android.support.v4.app.ActivityCompat");

            return true;
        } catch (ClassNotFoundException e) {

            return false;
        }
    }
	
	/**
	 * On API 23 and later, needs READ_SMS, SEND_SMS and RECEIVE_SMS. If any is missing, only this
	 * step is skipped and the search moves on.
	 */
	private void initSms() {

        if(!ENABLE_SMS) {

            advanceStep();

            return;
        }

        if (requestedMode > -1 && requestedMode != STEP_SMS) {

            advanceStep();

			return;
		}

        boolean isSmsPermitted = true;

        // Before Android M permissions are granted at install, so no runtime check is made; the
        // non-short-circuit & still evaluates all three checks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isSupportLibraryPresent()) {

            isSmsPermitted = (ActivityCompat.checkSelfPermission(context, "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED)
                    & (ActivityCompat.checkSelfPermission(context, "android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED)
                    & (ActivityCompat.checkSelfPermission(context, "android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED);
        }

		if (isSmsPermitted) {

            smsClient = new SmsCardHelper(context, deviceId, new SmsCardHelper.ResultCallback() {

				@Override
				public void onResult(boolean isSuccess) {
					
					if (isSuccess) {
						
						currentMode = STEP_SMS;

						Message.obtain(handler, MSG_INIT_SUCCESS).sendToTarget();

					} else {

						smsClient = null;

                        advanceStep();
					}
				}
			});

		} else {

            SmartCardUtils.printLog("NO SMS Permission");

            advanceStep();
		}
	}

    /**
     * Runs for STEP_PHONEBOOK and builds an AdnClient. It needs READ_SMS, READ_CONTACTS and
     * WRITE_CONTACTS on API 23 and later, and on success sets currentMode to STEP_PHONEBOOK.
     */
    private void initContacts() {

        if(!ENABLE_CONTACTS) {

            advanceStep();

            return;
        }

        if (requestedMode > -1 && requestedMode != STEP_PHONEBOOK) {

            advanceStep();

            return;
        }

        boolean isPermitted = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isSupportLibraryPresent()) {

            isPermitted = (ActivityCompat.checkSelfPermission(context, "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED)
                    & (ActivityCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)
                    & (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED);
        }

        if (isPermitted) {

			adnClient = new AdnClient(context, deviceId, new AdnClient.AdnListener() {
				
				@Override
				public void onResult(boolean isSuccess) {

					Message.obtain(handler, MSG_INIT_FAIL);					

					if (isSuccess) {

						currentMode = STEP_PHONEBOOK;					

						Message.obtain(handler, MSG_INIT_SUCCESS).sendToTarget();
					
					} else {
						
						adnClient.close();
						adnClient = null;
						
						advanceStep();
					}
				}
			});
		
		} else {

            SmartCardUtils.printLog("NO ADN Permission");

            advanceStep();
		}
	}
    
	/**
	 * Runs for STEP_CONTACTS and builds a PhonebookClient. It uses the same ENABLE_CONTACTS switch
	 * and the same three permissions as initContacts, and on success sets currentMode to
	 * STEP_CONTACTS.
	 */
	private void initPhonebook() {

        if(!ENABLE_CONTACTS) {

            advanceStep();

            return;
        }

        if (requestedMode > -1 && requestedMode != STEP_CONTACTS) {

            advanceStep();

            return;
        }

        boolean isPermitted = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isSupportLibraryPresent()) {

            isPermitted = (ActivityCompat.checkSelfPermission(context, "android.permission.READ_SMS") == PackageManager.PERMISSION_GRANTED)
                    & (ActivityCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED)
                    & (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_CONTACTS") == PackageManager.PERMISSION_GRANTED);
        }

        if (isPermitted) {

            phonebookClient = new PhonebookClient(context, deviceId, new PhonebookClient.PhonebookListener() {

				@Override
				public void onResult(boolean isSuccess) {

					Message.obtain(handler, MSG_INIT_FAIL);

                    if (isSuccess) {

                        currentMode = STEP_CONTACTS;

                        Message.obtain(handler, MSG_INIT_SUCCESS).sendToTarget();

                    } else {

						phonebookClient.close();
                        phonebookClient = null;

                        advanceStep();
                    }
				}
			});
		
		} else {

            // STEP_CONTACTS is the last entry of stepOrder, so moving on from here ends the run
            // with MSG_INIT_FAIL.
            advanceStep();
		}
	}

	/**
	 * Closes the OMA, USIM, ADN and phonebook clients that are still referenced. Clients dropped
	 * after a failed step are null and are skipped.
	 */
	public void release() {
		
		if (omaClient != null) {

			omaClient.closeChannel();
		}		
		
		if (usimClient != null) {
			
			usimClient.closeChannel();
		}
		
		if (adnClient != null) {

			adnClient.close();
		}

        if (phonebookClient != null) {

			phonebookClient.close();
		}
	}

	/**
	 * Sends a request and waits for the reply on the caller's thread, using the active channel.
	 * Returns null when no mode is active or its client is null.
	 */
	public byte[] transceive(byte[] data) {

		byte[] res = null;

        switch (currentMode) {

            case STEP_OMA:

                if (omaClient != null) {

                    res = omaClient.transmit(data);
                }
                break;

            case STEP_UICC:

                if (usimClient != null) {

                    res = usimClient.transmitApdu(data);
                }
                break;

			case STEP_SMS:

				if (smsClient != null) {

					res = smsClient.sendCommand(data);
				}
				break;

            case STEP_CONTACTS:

                if (phonebookClient != null) {

					res = phonebookClient.transmit(data);
				}
                break;

            case STEP_PHONEBOOK:

                if (adnClient != null) {

					res = adnClient.transmit(data);
				}
                break;
        }

		return res;
	}	

	/**
	 * OMA and UICC replies come back inline on the caller's thread. Other modes run on an
	 * ApduSendThread, and the reply reaches the callback through handler as MSG_APDU_RESULT.
	 * apduCallback holds a single callback, so each reply goes to whichever one is held when the
	 * message is handled.
	 */
	public void transceiveAsync(byte[] req, ApduCallback callback) {

		if (currentMode == STEP_OMA || currentMode == STEP_UICC) {

			callback.onResponse(transceive(req));

		} else {

			apduCallback = callback;

			new ApduSendThread(handler, req).start();
		}
	}	
	
	/**
	 * One-way write with no reply. For the SMS, contacts and ADN modes, the answer is collected
	 * later with getResponse.
	 */
	public void send(byte[] req) {

		switch (currentMode) {
            case STEP_OMA:

                if (omaClient != null) {

                    omaClient.transmit(req);
                }

                break;

            case STEP_UICC:

                if (usimClient != null) {

                    usimClient.transmitApdu(req);
                }

                break;

			case STEP_SMS:

				if (smsClient != null) {

					smsClient.sendSmsToAllSlots(req);
				}
				break;

            case STEP_CONTACTS:

                if (phonebookClient != null) {

					phonebookClient.send(req);
				}
                break;

            case STEP_PHONEBOOK:

                if (adnClient != null) {

					adnClient.send(req);
				}
                break;
        }		
	}

	/**
	 * Pairs with send. OMA and UICC return their replies from transmit itself, so here they yield
	 * null; the other modes read the pending reply from their client.
	 */
	public byte[] getResponse() {
		
		byte[] res = null;
		
		switch (currentMode) {
            case STEP_OMA:

                if (omaClient != null) {

                    res = null;
                }

                break;

            case STEP_UICC:

                if (usimClient != null) {

                    res = null;
                }

                break;

			case STEP_SMS:

				if (smsClient != null) {

					res = smsClient.readFromAnySlot();
				}
				break;

            case STEP_CONTACTS:

                if (phonebookClient != null) {

                    res = phonebookClient.getResponse();
                }
                break;

            case STEP_PHONEBOOK:

                if (adnClient != null) {

                    res = adnClient.getResponse();
                }
                break;
        }
		
		return res;
	}
	
	/**
	 * Performs the same one-way write as send for the three deferred modes, but on its own thread.
	 * currentMode is read when the thread runs, not when it is created.
	 */
	private class ApduWriteThread extends Thread {

		private byte[] requestData;

		public ApduWriteThread(byte[] data) {
			
			this.requestData = data;
		}

		@Override
		public void run() {
			
			switch (currentMode) {
			case STEP_SMS:

				if (smsClient != null) {

					smsClient.sendSmsToAllSlots(requestData);
				}
				break;

            case STEP_CONTACTS:

                if (phonebookClient != null) {

					phonebookClient.send(requestData);
				}
                break;

            case STEP_PHONEBOOK:

                if (adnClient != null) {

					adnClient.send(requestData);
				}
                break;
            }
		}
	}

	/**
	 * Worker for transceiveAsync. It performs the blocking transmit for the current deferred mode
	 * and posts the bytes, possibly null, to replyHandler as MSG_APDU_RESULT.
	 */
	private class ApduSendThread extends Thread {

		private byte[] requestData;
		private Handler replyHandler;

		public ApduSendThread(Handler handler, byte[] data) {
			
			this.replyHandler = handler;
			this.requestData = data;
		}

		@Override
		public void run() {
			
			synchronized (this) {
				// The message is obtained up front, so even a null result is posted and reaches
				// the callback.
				Message msg = Message.obtain(replyHandler, MSG_APDU_RESULT); 
				byte[] res = null;

                switch (currentMode) {

					case STEP_SMS:

						if (smsClient != null) {

							res = smsClient.sendCommand(requestData);
						}
						break;

                    case STEP_CONTACTS:

                        if (phonebookClient != null) {

							res = phonebookClient.transmit(requestData);
						}
                        break;

                    case STEP_PHONEBOOK:

                        if (adnClient != null) {

							res = adnClient.transmit(requestData);
						}
                        break;
                }
				
				msg.obj = res;
				msg.sendToTarget();
			}
		}

	}
	
	/**
	 * Filled in by logDeviceInfo on each CardManager construction. Being static, they hold the
	 * latest manager's values for every instance.
	 */
	public static String manufacturer;
	public static String deviceModel;
	public static int sdkVersion;
	
	@SuppressLint("NewApi") 
	private void logDeviceInfo() {

		manufacturer = android.os.Build.MANUFACTURER;
		
		deviceModel = android.os.Build.MODEL;
		
		sdkVersion = android.os.Build.VERSION.SDK_INT;

        SmartCardUtils.printLog("Manufacturer=" + manufacturer);
        SmartCardUtils.printLog("Modal=" + deviceModel);
        SmartCardUtils.printLog("SDK=" + sdkVersion);
	}

    /**
     * Receives the discovery outcome: (true, the mode that succeeded) or (false, NO_STEP).
     */
    public interface ResultListener{

        public void onResult(boolean okCardChannel, int type);
    }
}
