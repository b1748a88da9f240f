package com.zenlara.shop.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.fragment.more.HowToSettingFragment;
import com.zenlara.shop.wallet.fragment.more.MoreFragment;
import com.zenlara.shop.wallet.fragment.purchase.BuyFragment;
import com.zenlara.shop.wallet.fragment.purchase.PurchaseFragment;
import com.zenlara.shop.wallet.fragment.simswitch.SwitchFragment;
import com.zenlara.shop.wallet.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.JciProxyServer;

/**
 * Main screen (job 2: tabs, indicator, edge swipes) and the how-to-setting page (job 9).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private JciProxyServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mServer = Host.setUp();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        // The fragments are shared singletons; destroying the activity frees them for the next test.
        mController.pause().stop().destroy();
        mServer.stop();
    }

    private Fragment shown() {
        // Applies the commit from a tap or swipe before the container is read. Without it the old
        // page would still be found.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertTab(Class<? extends Fragment> page, int selectedButton) {
        assertTrue(page.isInstance(shown()));
        // Exactly one tab button is selected, and every other one must be unselected.
        for (int id : new int[] {R.id.bt_home, R.id.bt_purchase, R.id.bt_switch, R.id.bt_more}) {
            assertEquals(id == selectedButton, mActivity.findViewById(id).isSelected());
        }
    }

    /** Taps a tab button; ButterKnife drops a tap until the looper has run after the last one. */
    private void tap(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        mActivity.findViewById(id).performClick();
    }

    private static void swipe(View view, float fromX, float toX) {
        // All three events share down time t and use a fixed y of 100. The midpoint move gives the
        // gesture some motion before the up.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void tabsEdgeSwipesAndIndicator() {
        View left = mActivity.findViewById(R.id.view_left_edge_swipe);
        View right = mActivity.findViewById(R.id.view_right_edge_swipe);
        // The app opens on the Home button, which shows PurchaseFragment.
        assertTab(PurchaseFragment.class, R.id.bt_home);

        tap(R.id.bt_purchase);
        assertTab(PurchaseFragment.class, R.id.bt_purchase);
        tap(R.id.bt_more);
        assertTab(MoreFragment.class, R.id.bt_more);

        // A rightward swipe from the left edge opens the SIM switch tab; a leftward one from the
        // right edge goes back to the page tab shown before.
        swipe(left, 5, 400);
        assertTab(SwitchFragment.class, R.id.bt_switch);
        // On the switch tab only the right edge takes swipes, so the only edge swipe possible is
        // the one back.
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // This returns to More, the tab shown before the swipe, not to Home.
        swipe(right, 400, 5);
        assertTab(MoreFragment.class, R.id.bt_more);
        tap(R.id.bt_switch);
        assertTab(SwitchFragment.class, R.id.bt_switch);
        tap(R.id.bt_home);
        assertTab(PurchaseFragment.class, R.id.bt_home);

        // The indicator is shown through a static call, so it acts on the activity currently
        // running.
        MainActivity.showIndicator("プランを切り替え中");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.indicator_view).getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.cover_view).getVisibility());
        assertEquals("プランを切り替え中",
                ((TextView) mActivity.findViewById(R.id.indicator_textview)).getText().toString());
        MainActivity.hideIndicator();
        // Hiding leaves the indicator INVISIBLE but the cover GONE, so the two are checked
        // separately.
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.indicator_view).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.cover_view).getVisibility());

        // While a download screen is up, a swipe does not replace it. (Its animation never lets the
        // looper idle, and a tap left pending would block later tests' taps, so no tap here.)
        mActivity.showBuyFragment("ダウンロード");
        swipe(left, 5, 400);
        assertTrue(shown() instanceof BuyFragment);
        // The tab selection also stays where it was before the swipe.
        assertTrue(mActivity.findViewById(R.id.bt_home).isSelected());
    }

    @Test
    public void recreatedDuringDownloadOpensHomeWithNewPages() {
        tap(R.id.bt_more);
        Fragment more = shown();
        mActivity.showBuyFragment("ダウンロード");
        // Recreated while the download screen is up, the activity comes back on Home with
        // Purchase, not on the download screen.
        Host.recreate(mController);
        mActivity = mController.get();
        assertTab(PurchaseFragment.class, R.id.bt_home);
        // The closed screen's page, which holds its views, is not handed out again.
        assertNotSame(more, MoreFragment.newInstance());
    }

    @Test
    public void howToSettingPageFollowsSimTypeAndClosesWithBack() {
        String[][] cases = {
                {"OVERLAY", "file:///android_asset/Offline/docs/HMhaSupportSettingHmAndroid.html"},
                {"PLASTIC", "file:///android_asset/Offline/docs/HMhaSupportSettingPraAndroid.html"}};
        for (String[] c : cases) {
            // commit writes synchronously, so the page reads the new card type when it opens.
            BaseApplication.getAppEditor().putString("CARD_TYPE", c[0]).commit();
            mActivity.showHowToSettingFragment();
            Fragment page = shown();
            assertTrue(page instanceof HowToSettingFragment);
            assertEquals(c[1], shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());

            // BACK closes the page and leaves the activity open.
            mActivity.onBackPressed();
            assertTrue(shown() instanceof PurchaseFragment);
        }
        // The page's tag is gone after BACK, so no hidden copy of it remains.
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag(HowToSettingFragment.TAG));
        assertFalse(mActivity.isFinishing());
    }
}
