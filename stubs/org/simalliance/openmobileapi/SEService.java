package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.OverlaySimCard;

/**
 * Stand-in for the Open Mobile API's SEService (the phone's secure element service, not served
 * here). It has one reader, "SIM1", holding the overlay SIM card stand-in
 * (standin.OverlaySimCard), and reports the connection later on the main thread, as the bound
 * service does.
 */
public class SEService {

    private final Reader mReader;
    private volatile boolean mConnected;

    /**
     * Receives the connection to the service.
     */
    public interface CallBack {
        /**
         * Called on the main thread once the service is connected.
         */
        void serviceConnected(SEService service);
    }

    /**
     * Connects to the service; {@code listener} hears of it later on the main thread.
     */
    public SEService(Context context, final CallBack listener) {
        OverlaySimCard card = OverlaySimCard.getInstance();
        card.attach(context);
        mReader = new Reader("SIM1", card);
        // This always connects. The real service calls back only once binding succeeds, and never
        // when the service is absent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                listener.serviceConnected(SEService.this);
            }
        });
    }

    /**
     * @return whether the service is connected and not shut down
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * @return the readers of the phone's secure elements
     * @throws IllegalStateException when the service is not connected
     */
    public Reader[] getReaders() {
        if (!mConnected) {
            throw new IllegalStateException("service not connected to system");
        }
        return new Reader[]{mReader};
    }

    /**
     * Closes every session and disconnects from the service.
     */
    public void shutdown() {
        mReader.closeSessions();
        mConnected = false;
    }
}
