package org.simalliance.openmobileapi;

import java.io.IOException;

import standin.OverlaySimCard;

/**
 * Stand-in for the Open Mobile API's Channel (see SEService): a logical channel to an applet of
 * the overlay SIM card stand-in.
 */
public class Channel {

    private final OverlaySimCard mCard;
    private volatile boolean mClosed;

    Channel(OverlaySimCard card) {
        mCard = card;
    }

    /**
     * Sends a command APDU to the card.
     * @return the response APDU, data followed by the status word
     * @throws IOException when the card cannot be reached
     * @throws IllegalStateException when the channel is closed
     */
    public byte[] transmit(byte[] command) throws IOException {
        if (mClosed) {
            throw new IllegalStateException("channel is closed");
        }
        // Forwards any command; the real API refuses MANAGE CHANNEL and SELECT.
        return mCard.transmit(command);
    }

    /**
     * Closes the channel; later transmits fail.
     */
    public void close() {
        mClosed = true;
    }

    /**
     * @return whether the channel is closed
     */
    public boolean isClosed() {
        return mClosed;
    }
}
