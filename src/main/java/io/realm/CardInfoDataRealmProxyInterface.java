/*
 * Declares paired realmGet$ and realmSet$ accessors for each stored field of a card record;
 * implementing classes read and write the values through these methods.
 */
package io.realm;

public interface CardInfoDataRealmProxyInterface {
    public String realmGet$mCompositePrimaryKey();
    public void realmSet$mCompositePrimaryKey(String value);
    public String realmGet$masterId();
    public void realmSet$masterId(String value);
    public int realmGet$selectedSlot();
    public void realmSet$selectedSlot(int value);
    /**
     * The two flags are primitive booleans and the slot values are ints, so none of them can be
     * null.
     */
    public boolean realmGet$isSelectedQueen();
    public void realmSet$isSelectedQueen(boolean value);
    public int realmGet$preloadStatus();
    public void realmSet$preloadStatus(int value);
    public int realmGet$totoalSlot();
    public void realmSet$totoalSlot(int value);
    public int realmGet$usedSlot();
    public void realmSet$usedSlot(int value);
    public boolean realmGet$isActivation();
    public void realmSet$isActivation(boolean value);
}
