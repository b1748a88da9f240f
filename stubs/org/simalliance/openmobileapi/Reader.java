package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.OverlaySimCard;

/**
 * Stand-in for the Open Mobile API's Reader (see SEService): a card slot of the phone holding
 * the overlay SIM card stand-in.
 */
public class Reader {

    private final String mName;
    private final OverlaySimCard mCard;
    private final List<Session> mSessions = new ArrayList<Session>();

    Reader(String name, OverlaySimCard card) {
        mName = name;
        mCard = card;
    }

    /**
     * @return the reader's name, e.g. "SIM1"
     */
    public String getName() {
        return mName;
    }

    /**
     * Opens a session with the card in this reader.
     * @throws IOException when the card cannot be reached
     */
    public synchronized Session openSession() throws IOException {
        // Never fails here; the real one throws IOException without a card.
        Session session = new Session(mCard);
        mSessions.add(session);
        return session;
    }

    /**
     * Closes every session opened on this reader and their channels.
     */
    public synchronized void closeSessions() {
        for (Session session : mSessions) {
            session.close();
        }
        mSessions.clear();
    }
}
