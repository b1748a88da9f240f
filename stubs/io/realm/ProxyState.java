// Stand-in for Realm's ProxyState (Realm 4.x, not served here): the binding of a generated proxy to its realm
// and row. Only the generated proxy uses it; the in-memory store does not build proxies.
package io.realm;

import io.realm.internal.Row;

import java.util.List;

/**
 * The realm and row a proxy reads and writes, and whether the proxy is still being constructed.
 */
public final class ProxyState<E extends RealmModel> {

    /**
     * No field holds the model, since the constructor ignores its argument, unlike Realm's
     * ProxyState, which keeps it.
     */
    private BaseRealm mRealm;
    private Row mRow;
    private boolean mAcceptDefaultValue;
    private List<String> mExcludeFields;
    private boolean mUnderConstruction = true;

    /**
     * @param model the proxy this state belongs to
     */
    public ProxyState(E model) {
    }

    /**
     * @return the realm of the proxy
     */
    public BaseRealm getRealm$realm() {
        return mRealm;
    }

    /**
     * @param realm the realm of the proxy
     */
    public void setRealm$realm(BaseRealm realm) {
        mRealm = realm;
    }

    /**
     * @return the row of the proxy
     */
    public Row getRow$realm() {
        return mRow;
    }

    /**
     * @param row the row of the proxy
     */
    public void setRow$realm(Row row) {
        mRow = row;
    }

    /**
     * @return whether setters called during construction write their values
     */
    public boolean getAcceptDefaultValue$realm() {
        return mAcceptDefaultValue;
    }

    /**
     * @param acceptDefaultValue whether setters called during construction write their values
     */
    public void setAcceptDefaultValue$realm(boolean acceptDefaultValue) {
        mAcceptDefaultValue = acceptDefaultValue;
    }

    /**
     * @param excludeFields fields left out of a copy
     */
    public void setExcludeFields$realm(List<String> excludeFields) {
        mExcludeFields = excludeFields;
    }

    /**
     * @return whether the proxy's constructor is still running
     */
    public boolean isUnderConstruction() {
        return mUnderConstruction;
    }

    /**
     * Marks the end of the proxy's constructor.
     */
    public void setConstructionFinished() {
        mUnderConstruction = false;
    }
}
