package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import standin.AndroidKeyStoreProvider;

/**
 * AccountUtil: the account is stored encrypted and read back, cleared, and unreadable once the
 * device key is lost.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUtilTest {

    private Context mContext;

    @Before
    public void setUp() {
        // The keystore provider must be registered before AccountUtil asks for AndroidKeyStore.
        AndroidKeyStoreProvider.register();
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void savedAccountIsReadBackAndCleared() {
        // The password mixes a delimiter-like token, a slash, Japanese and a quote, so storing it
        // must neither split it nor alter it.
        String password = "pw/_DELIMITER_/パス'";
        assertTrue(AccountUtil.saveAccount(mContext, "taro@example.jp", password));

        String stored = mContext.getSharedPreferences("sp.pref", Context.MODE_PRIVATE)
                .getString("PREFS_ACCOUNT_KEY", "");
        // Neither the login ID nor the password may appear in plain text in the stored value.
        assertFalse(stored.contains("taro@example.jp") || stored.contains(password));
        AccountUtil.Account account = AccountUtil.getAccount(mContext);
        assertEquals("taro@example.jp", account.getLoginId());
        assertEquals(password, account.getPassword());
        String auth = AccountUtil.getAuthenticationAccountString(mContext);
        // The authentication string is URL-safe Base64 of "loginId:password".
        assertEquals("taro@example.jp:" + password,
                new String(Base64.getUrlDecoder().decode(auth), StandardCharsets.UTF_8));

        AccountUtil.clearAccount(mContext);
        assertFalse(AccountUtil.checkAccountExists(mContext));
        // With no account stored, this is "", not null.
        assertEquals("", AccountUtil.getAuthenticationAccountString(mContext));
    }

    @Test
    public void accountUnderLostKeyIsNotRead() throws Exception {
        AccountUtil.saveAccount(mContext, "taro@example.jp", "pw");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry("hensim_aes_encryption");

        // Data under a deleted key reads as no account, rather than throwing.
        assertFalse(AccountUtil.checkAccountExists(mContext));
        // Saving again after the key is lost must still work.
        assertTrue(AccountUtil.saveAccount(mContext, "hanako@example.jp", "pw2"));
        assertEquals("hanako@example.jp", AccountUtil.getAccount(mContext).getLoginId());
    }
}
