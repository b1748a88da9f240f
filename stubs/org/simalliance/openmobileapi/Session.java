package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import standin.OverlaySimCard;

/**
 * Stand-in for the Open Mobile API's Session (see SEService): a connection to the overlay SIM card
 * stand-in, on which logical channels to its applets are opened.
 */
public class Session {

    private final OverlaySimCard mCard;
    private final List<Channel> mChannels = new ArrayList<Channel>();
    private boolean mClosed;

    Session(OverlaySimCard card) {
        mCard = card;
    }

    /**
     * @return the card's answer to reset
     */
    public byte[] getATR() {
        return mCard.getAtr();
    }

    /**
     * Opens a logical channel to the applet with this AID.
     * @throws IOException when the card cannot be reached
     * @throws NoSuchElementException when the card has no applet with this AID
     * @throws IllegalStateException when the session is closed
     */
    public synchronized Channel openLogicalChannel(byte[] aid) throws IOException {
        if (mClosed) {
            throw new IllegalStateException("session is closed");
        }
        if (!mCard.hasApplet(aid)) {
            throw new NoSuchElementException("applet not found");
        }
        // No channel limit here; the real one returns null when none is free.
        Channel channel = new Channel(mCard);
        mChannels.add(channel);
        return channel;
    }

    /** Closes the session and its channels. */
    synchronized void close() {
        for (Channel channel : mChannels) {
            channel.close();
        }
        mChannels.clear();
        mClosed = true;
    }
}
