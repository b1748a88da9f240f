package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FragmentUtil: add keeps one fragment per tag and goes on the back stack; hide, show, replace
 * and remove change what the container holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentUtilTest {

    @Test
    public void fragmentsChangeInContainer() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        FragmentManager manager = activity.getSupportFragmentManager();
        int container = android.R.id.content;
        Fragment first = new Fragment();
        Fragment second = new Fragment();

        // Each helper call is followed by executePendingTransactions, so the checks see the
        // transaction applied rather than still queued.
        FragmentUtil.addFragment(manager, first, container, "T");
        manager.executePendingTransactions();
        FragmentUtil.addFragment(manager, second, container, "T");
        manager.executePendingTransactions();
        // A second add under the same tag takes the first one's place: "T" finds the new fragment
        // and the old one is gone. Both adds still count on the back stack, giving 2 entries.
        assertSame(second, manager.findFragmentByTag("T"));
        assertFalse(first.isAdded());
        assertEquals(2, manager.getBackStackEntryCount());

        FragmentUtil.hideFragment(manager, second);
        manager.executePendingTransactions();
        assertTrue(second.isHidden());
        FragmentUtil.showFragmentSlideIn(manager, second);
        manager.executePendingTransactions();
        assertFalse(second.isHidden());

        Fragment third = new Fragment();
        // Replace leaves only the new fragment in the container, under its own tag.
        FragmentUtil.replaceFragment(manager, third, container, "X");
        manager.executePendingTransactions();
        assertFalse(second.isAdded());
        assertSame(third, manager.findFragmentById(container));
        FragmentUtil.removeFragment(manager, third);
        manager.executePendingTransactions();
        assertFalse(third.isAdded());
    }
}
