/*
 * Holds one card's activation and slot state as a Realm object keyed by a composite string. The
 * second constructor applies the same defaults as the no-argument one, then copies values from a
 * CardInfo under a given master id and derives the key from primaryKeyArray. Other methods read
 * and write fields through the realmGet$/realmSet$ accessors, which a RealmObjectProxy subclass
 * can override.
 */
package com.zenlara.shop.wallet.model;

import com.lanbemex.duosim3.CardInfo;

import io.realm.CardInfoDataRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CardInfoData extends RealmObject implements CardInfoDataRealmProxyInterface
{
    /**
     * Stays null after the no-argument constructor until setupCompositePrimaryKey runs; the
     * CardInfo constructor fills it.
     */
    @PrimaryKey
    private String  mCompositePrimaryKey;

    private String  masterId;
    private boolean isActivation;
    /**
     * The three slot ints default to -1 in both constructors until copied from a CardInfo.
     */
    private int     usedSlot;
    private int     totoalSlot;
    private int     selectedSlot;
    private boolean isSelectedQueen;
    private int     preloadStatus;

    @Override
    public String realmGet$mCompositePrimaryKey () { return mCompositePrimaryKey; }

    @Override
    public void realmSet$mCompositePrimaryKey (String mCompositePrimaryKey) { this.mCompositePrimaryKey = mCompositePrimaryKey; }

    @Override
    public String realmGet$masterId () {
        return masterId;
    }

    @Override
    public void realmSet$masterId (String masterId) {
        this.masterId = masterId;
    }

    @Override
    public boolean realmGet$isActivation () {
        return isActivation;
    }

    @Override
    public void realmSet$isActivation (boolean isActivation) {
        this.isActivation = isActivation;
    }

    @Override
    public int realmGet$usedSlot () {
        return usedSlot;
    }

    @Override
    public void realmSet$usedSlot (int usedSlot) {
        this.usedSlot = usedSlot;
    }

    @Override
    public int realmGet$totoalSlot () {
        return totoalSlot;
    }

    @Override
    public void realmSet$totoalSlot (int totoalSlot) {
        this.totoalSlot = totoalSlot;
    }

    @Override
    public int realmGet$selectedSlot () {
        return selectedSlot;
    }

    @Override
    public void realmSet$selectedSlot (int selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    @Override
    public boolean realmGet$isSelectedQueen () {
        return isSelectedQueen;
    }

    @Override
    public void realmSet$isSelectedQueen (boolean isSelectedQueen) {
        this.isSelectedQueen = isSelectedQueen;
    }

    @Override
    public int realmGet$preloadStatus () {
        return preloadStatus;
    }

    @Override
    public void realmSet$preloadStatus (int preloadStatus) {
        this.preloadStatus = preloadStatus;
    }


    /**
     * The parts joined into the composite key; with masterId as the only part, the key equals
     * masterId.
     */
    public List<String> primaryKeyArray ()
    {
        return Arrays.asList ( realmGet$masterId () );
    }

    // Builds the primary key by joining the key parts with "-", unless it is already set
    public void setupCompositePrimaryKey ()
    {
        // A non-empty key is kept as is, so changing masterId afterwards does not rebuild it.
        if ( realmGet$mCompositePrimaryKey () != null && realmGet$mCompositePrimaryKey ().length () > 0 ) return;

        StringBuilder sb = new StringBuilder ();

        Iterator<String> iterator = primaryKeyArray ().iterator ();
        while ( iterator.hasNext () )
        {
            sb.append ( iterator.next () + "-" );
        }

        String compositeString = sb.toString ();

        // Drops the "-" added after the last part: masterId "A1" gives "A1-" and then "A1". The
        // list needs at least one part, since an empty builder would make the end index -1.
        compositeString = compositeString.substring ( 0, compositeString.length () - 1 );

        realmSet$mCompositePrimaryKey ( compositeString );
    }

    public CardInfoData ()
    {
        // Runs before any realmSet$ call so that setters overridden by a proxy already have their
        // object context.
        if ( this instanceof RealmObjectProxy )
        {
            ( (RealmObjectProxy) this ).realm$injectObjectContext ();
        }

        // Defaults: empty master id, inactive, slots and preload status at -1.
        realmSet$masterId ( "" );

        realmSet$isActivation ( false );

        realmSet$usedSlot ( -1 );
        realmSet$totoalSlot ( -1 );
        realmSet$selectedSlot ( -1 );

        realmSet$isSelectedQueen ( false );
        realmSet$preloadStatus ( -1 );
    }

    public CardInfoData ( String masterId, CardInfo cardInfo )
    {
        if ( this instanceof RealmObjectProxy )
        {
            ( (RealmObjectProxy) this ).realm$injectObjectContext ();
        }

        // The same defaults as the no-argument constructor; each is overwritten by the copy below.
        realmSet$masterId ( "" );

        realmSet$isActivation ( false );

        realmSet$usedSlot ( -1 );
        realmSet$totoalSlot ( -1 );
        realmSet$selectedSlot ( -1 );

        realmSet$isSelectedQueen ( false );
        realmSet$preloadStatus ( -1 );

        realmSet$masterId ( masterId );
        realmSet$isActivation ( cardInfo.isActivated () );
        realmSet$usedSlot ( cardInfo.getUsedSlot () );
        realmSet$totoalSlot ( cardInfo.getTotalSlot () );
        // The selected slot is taken from CardInfo's current used slot.
        realmSet$selectedSlot ( cardInfo.getCurrentUsedSlot () );
        realmSet$isSelectedQueen ( cardInfo.isQueen () );
        realmSet$preloadStatus ( cardInfo.getPreloadStatus () );

        // Called last so the key is built from the master id just set.
        setupCompositePrimaryKey ();
    }
}
