/*
 * Declares realmGet$ and realmSet$ accessor pairs for each stored field of a plan record:
 * identifiers, product and status strings, dates, counts and download details. Because this is an
 * interface, every implementing class must supply both methods of each pair.
 */
package io.realm;

import java.util.Date;

public interface PlanDataRealmProxyInterface {
    /**
     * The string composite key and masterId form the same leading pair found in the card and slot
     * interfaces.
     */
    public String realmGet$mCompositePrimaryKey();
    public void realmSet$mCompositePrimaryKey(String value);
    public String realmGet$masterId();
    public void realmSet$masterId(String value);
    public String realmGet$tranNo();
    public void realmSet$tranNo(String value);
    public String realmGet$productName();
    public void realmSet$productName(String value);
    public String realmGet$productId();
    public void realmSet$productId(String value);
    public String realmGet$osType();
    public void realmSet$osType(String value);
    public String realmGet$appSDKData();
    public void realmSet$appSDKData(String value);
    public String realmGet$planStatus();
    public void realmSet$planStatus(String value);
    public String realmGet$apn();
    public void realmSet$apn(String value);
    /**
     * Purchase, use-start and expiry are reference-typed Date values, unlike planStartDate below,
     * which is a primitive long and so cannot be null.
     */
    public Date realmGet$purchaseDate();
    public void realmSet$purchaseDate(Date value);
    public Date realmGet$useStartDate();
    public void realmSet$useStartDate(Date value);
    public Date realmGet$expireDate();
    public void realmSet$expireDate(Date value);
    public long realmGet$planStartDate();
    public void realmSet$planStartDate(long value);
    public int realmGet$purchaseDays();
    public void realmSet$purchaseDays(int value);
    public String realmGet$subscriberId();
    public void realmSet$subscriberId(String value);
    public String realmGet$cardType();
    public void realmSet$cardType(String value);
    /**
     * downloadSlot is an int, while downloadIMSI and downloadMSISDN are strings; planDataStatus is
     * an int kept apart from the string planStatus above.
     */
    public int realmGet$downloadSlot();
    public void realmSet$downloadSlot(int value);
    public String realmGet$downloadIMSI();
    public void realmSet$downloadIMSI(String value);
    public String realmGet$downloadMSISDN();
    public void realmSet$downloadMSISDN(String value);
    public int realmGet$planDataStatus();
    public void realmSet$planDataStatus(int value);
    public boolean realmGet$isDownloaded();
    public void realmSet$isDownloaded(boolean value);
}
