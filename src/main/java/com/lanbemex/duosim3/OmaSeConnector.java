/*
 * Opens a logical channel to a SIM applet through the Open Mobile API and checks that the card
 * answers a probe. Constructing the object creates an SEService. Its serviceConnected callback
 * starts SessionInitThread, which opens channels, runs checkSlimDuet and posts STATE_OPEN or
 * STATE_CLOSED to handler. The handler turns that into an InitListener call, closing the service
 * first on failure. Once open, transmit sends APDUs over channelHolder until closeChannel shuts
 * the service down.
 */
package com.lanbemex.duosim3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class OmaSeConnector implements SEService.CallBack {
	
	public static final int STATE_OPEN = 0;
	public static final int STATE_CLOSED = 1;

	/**
	 * Defaults to true, so checkSlimDuet probes the card unless setTestMode(false) is called.
	 */
	private static boolean testMode = true;

	private Context context;
	private InitListener listener;
	private ChannelHolder channelHolder = null;	
    private SEService seService = null;
    private CardInfo2 cardStatus;
	private String appId;

	/**
	 * Bound to the Looper of the constructing thread. STATE_OPEN and STATE_CLOSED posted from the
	 * worker thread become InitListener calls here.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch(message.what) {

				case STATE_OPEN:
					if (listener != null)
					{
						listener.onInitResult(true);
					}
					break;
				case STATE_CLOSED:
					closeChannel();

					if (listener != null)
					{
						listener.onInitResult(false);
					}
					break;
			}
		}
	};
	
	public interface InitListener {
		public void onInitResult(boolean isSuccess);
	}

	public static void setTestMode(boolean isTest) {
		OmaSeConnector.testMode = isTest;
	}

	public OmaSeConnector(Context context, String appId, InitListener listener) {
		this.context = context;
		this.listener = listener;
		this.appId = appId;
		channelHolder = null;
		seService = null;
		cardStatus = new CardInfo2();
		initSeService();
	}		
	
	/**
	 * Any exception while creating SEService is logged and reported through the handler, so a
	 * failure reaches the listener only after the constructor returns.
	 */
	private void initSeService() {
		
		SmartCardUtils.printLog("init Smartcard Service");

		boolean ok = false;
		
		try {
			// Initialize the connection to the Secure Element (UICC)

			seService = new SEService(context, this);

			ok = true;						

		} catch (SecurityException e) {		
			
			SmartCardUtils.printStackElement(e.getStackTrace());

			ok = false;

		} catch (Exception e) {			
			
			SmartCardUtils.printStackElement(e.getStackTrace());

			ok = false;
		}

		if(!ok) {						
			
			notifyFailure();
		}						
	}	
	
	private void notifyFailure(){

    	Message errorMsg = Message.obtain(handler, STATE_CLOSED);
		
		errorMsg.sendToTarget();
	}
	
	/**
	 * SEService calls this once it is bound. A null service counts as failure; otherwise channel
	 * setup moves to SessionInitThread.
	 */
	@Override
	public void serviceConnected(SEService service) {
		
		this.seService = service;

		if(service != null) {

			new SessionInitThread(handler, service, appId).start();

		} else {

			notifyFailure();
		}		
	}	

	/**
	 * A missing holder or channel counts as closed.
	 */
	public boolean isChannelClosed() {
		
		if (this.channelHolder == null || this.channelHolder.channel == null) {
			
			return true;

		} else {
			
			return this.channelHolder.channel.isClosed();
		}
	}

	/**
	 * Does nothing unless the service is still connected. Afterwards seService is null, so a
	 * second call is a no-op; this happens when CardManager closes again after the handler has
	 * already closed on failure.
	 */
	public void closeChannel() {
		
		SmartCardUtils.printLog("OMA close channel");

		if (seService != null && seService.isConnected()) {


			if (channelHolder != null) {

				if (!isChannelClosed()) {

					try {

						channelHolder.channel.close();

					} catch (Exception e) {

						SmartCardUtils.printStackElement(e.getStackTrace());
					}
				}

				channelHolder.session = null;

				channelHolder.channel = null;
			}

			try {

				seService.shutdown();

			} catch (Exception e) {

				SmartCardUtils.printStackElement(e.getStackTrace());
			}

			channelHolder = null;
			
			seService = null;
		}
	}

	/**
	 * Exceptions from each reader are ignored, so one failing reader does not stop the rest from
	 * being cleared.
	 */
	private void closeSessions(Reader[] readers) {
		if (readers != null) {
			SmartCardUtils.printLog("OMA close session");
			for (Reader reader : readers) {
				try {
					reader.closeSessions();
				} catch (Exception e) {
				}
			}
		}
	}

	public int getStatus() {
		return cardStatus.getCardType();
	}

	public CardInfo2 getCardStatus() {
		return cardStatus;
	}

	/**
	 * Clears existing sessions, then tries each reader in order and stops at the first one that
	 * opens a logical channel to the given AID. Returns null when the readers could not be listed
	 * or there are none. Otherwise it returns the holder of the last reader tried, whose channel
	 * is null if every reader failed.
	 */
	private ChannelHolder openChannel(SEService seService, String appid) {
		
		Reader[] readers = null;
		
		ChannelHolder holder = null;
		
		try {
			
			readers = seService.getReaders();

		} catch (NullPointerException e) {
			SmartCardUtils.printStackElement(e.getStackTrace());
		} catch (IllegalArgumentException e) {
			SmartCardUtils.printStackElement(e.getStackTrace());
		} catch (Exception e) {
			SmartCardUtils.printStackElement(e.getStackTrace());
		}
		
		closeSessions(readers);
		
		if (readers != null && readers.length > 0) {

			for (Reader reader : readers) {				
								
				holder = new ChannelHolder();
				
				String readerName = reader.getName();
				
				try {

					SmartCardUtils.printLog(reader.getName() + " open session");					
					
					holder.session = reader.openSession();
					
					if (holder.session != null) {
						
						SmartCardUtils.printLog(readerName + " open logic channel");

						SmartCardUtils.printLog("ATR=" + SmartCardUtils.ByteArrayToHexString(holder.session.getATR()));
						
						holder.channel = holder.session.openLogicalChannel(SmartCardUtils.HexStringToByteArray(appid));
						
						if (holder.channel != null) {
														
							SmartCardUtils.printLog(readerName + " open logic channel success");							
							
							break;
							
						} else {
							
							SmartCardUtils.printLog(readerName + " logic channel closed!!");
						}
					}
					
				} catch (Exception e) {

					SmartCardUtils.printLog(readerName + " open fail");
					
					// Closes only a channel opened in this attempt before the exception.
					if (holder.channel != null) holder.channel.close();
					
					SmartCardUtils.printStackElement(e.getStackTrace());

				}
			}
		}

		return holder;
	}
	
	/**
	 * Strips the two status bytes when they equal SmartCardUtils.SELECT_OK_SW; a null input or any
	 * other status gives null. Example: a 10-byte reply ending in the OK status yields its first 8
	 * bytes.
	 */
	public byte[] extractResponse(byte[] response) {

		byte[] res = null;

		if (response == null) {

			return null;
		}

        SmartCardUtils.printLog("Slimduet:" + SmartCardUtils.ByteArrayToHexString(response));

		if (SmartCardUtils.getSWByte(response).equals(SmartCardUtils.SELECT_OK_SW)) {

			res = new byte[response.length - 2];

			System.arraycopy(response, 0, res, 0, res.length);
		}

		return res;
	}

	/**
	 * With testMode off, any open channel is accepted. Otherwise the ISSLIMDUET reply must carry
	 * an OK body that cardStatus parses to a type other than CARD_NONE.
	 */
	private boolean checkSlimDuet() {

		byte[] response;

		if (!testMode) {

			return true;
		}

		response = extractResponse(transmit(SmartCardUtils.ISSLIMDUET));

		if (response != null) {

			cardStatus.parse(response);

			if (cardStatus.getCardType() != CardInfo2.CARD_NONE) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Returns null when no channel is open or when any exception is thrown; errors are only
	 * logged.
	 */
	public byte[] transmit(byte[] apduCmd) {
		
		byte[] res = null;
		
		try {
			
			if(channelHolder != null && channelHolder.channel != null) {
				
				SmartCardUtils.printLog("send APDU:" + SmartCardUtils.ByteArrayToHexString(apduCmd));
				
				res = channelHolder.channel.transmit(apduCmd);
				
				SmartCardUtils.printLog("response:" + SmartCardUtils.ByteArrayToHexString(res));

			}

		} catch (IOException e) {

			SmartCardUtils.printStackElement(e.getStackTrace());
			
		} catch (IllegalArgumentException e)
		{
			SmartCardUtils.printStackElement(e.getStackTrace());
		} catch (Exception e)
		{
			SmartCardUtils.printStackElement(e.getStackTrace());
		}
		
		return res;
	}

	/**
	 * Pairs the session with the logical channel opened on it, so both can be cleared together.
	 */
	private class ChannelHolder {

		Session session = null;

		Channel channel = null;

		public ChannelHolder() {
			this.session = null;
		
			this.channel = null;		
		}
	}
    
    /**
     * Opens a channel to JAVA_OTI_HUB_AID and probes it, then opens a channel to appId and probes
     * that only if the first probe failed.
     */
    private class SessionInitThread extends Thread {

		private SEService seService;
		private Handler replyHandler;
		private String appId;

		public SessionInitThread(Handler handler, SEService seService, String appId) {
			this.replyHandler = handler;
			this.seService = seService;
			this.appId = appId;
		}

		@Override
		public void run() {
			boolean ok = false;
			Message msg = Message.obtain(replyHandler, STATE_CLOSED);

			// Probe the fixed applet first, then the requested one
			channelHolder = openChannel(seService, SmartCardUtils.JAVA_OTI_HUB_AID);

			if (channelHolder != null && channelHolder.channel != null) {

				ok = checkSlimDuet();
			}

			// Replaces channelHolder whatever the first result was, so transmit later uses the
			// channel to appId.
			channelHolder = openChannel(seService, appId);

			if (!ok && channelHolder != null && channelHolder.channel != null)
			{
				if(checkSlimDuet()) {

					ok = true;
				}
			}

			// STATE_OPEN needs both a passed probe and an open channel on the final holder;
			// otherwise the STATE_CLOSED message obtained at the start is sent.
			if(ok && channelHolder != null && channelHolder.channel != null) {

				msg = Message.obtain(replyHandler, STATE_OPEN);
			}

			msg.sendToTarget();
		}
    }
}
