package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Logger: enter and exit write a pair of debug lines under "StrangeSIM.<class>"; the other calls
 * write nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void enterAndExitAreLogged() {
        ShadowLog.clear();
        Logger.enter("NetworkUtil", "isOnline");
        // The e call uses the same tag but writes nothing, so the tag holds only the two lines.
        // Enter comes first and ends in " <<".
        Logger.e("StrangeSIM.NetworkUtil", "hidden");
        Logger.exit("NetworkUtil", "isOnline");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StrangeSIM.NetworkUtil");
        assertEquals(2, logs.size());
        assertEquals("isOnline <<", logs.get(0).msg);
        assertEquals("isOnline >>", logs.get(1).msg);
    }
}
