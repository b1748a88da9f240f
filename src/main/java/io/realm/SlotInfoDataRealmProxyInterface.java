/*
 * Declares realmGet$ and realmSet$ accessor pairs for a slot record's stored fields: composite
 * key, masterId, slot number, used and error flags, and the IMSI and MSISDN strings.
 */
package io.realm;

public interface SlotInfoDataRealmProxyInterface {
    public String realmGet$mCompositePrimaryKey();
    public void realmSet$mCompositePrimaryKey(String value);
    public String realmGet$masterId();
    public void realmSet$masterId(String value);
    public int realmGet$slotNo();
    public void realmSet$slotNo(int value);
    /**
     * Both flags are primitive booleans, so they cannot be null.
     */
    public boolean realmGet$used();
    public void realmSet$used(boolean value);
    public String realmGet$imsi();
    public void realmSet$imsi(String value);
    public String realmGet$msisdn();
    public void realmSet$msisdn(String value);
    public boolean realmGet$isError();
    public void realmSet$isError(boolean value);
}
