package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenlara.shop.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ResourceUtil: resource names of the app resolve to their ids of the right type, others to 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {

    @Test
    public void namesResolveByType() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, ResourceUtil.getStringIdentifier(context, "app_name"));
        assertEquals(R.drawable.tab_home, ResourceUtil.getDrawableIdentifier(context, "tab_home"));
        // Names from libraries merged into the app's R, like this appcompat colour, resolve too.
        assertEquals(R.color.abc_primary_text_material_light,
                ResourceUtil.getColorIdentifier(context, "abc_primary_text_material_light"));
        // "agreement" exists only as a raw resource, so looking it up as a string gives 0, the
        // same as a name that does not exist.
        assertEquals(0, ResourceUtil.getStringIdentifier(context, "agreement"));
        assertEquals(0, ResourceUtil.getColorIdentifier(context, "no_such_color"));
    }
}
