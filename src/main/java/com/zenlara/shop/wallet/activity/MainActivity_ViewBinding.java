/*
 * Wires MainActivity's layout views into its fields and routes clicks on five of them to its
 * handler methods, then undoes all of it in unbind. The constructor looks up each view by resource
 * id under the given root and casts it to the field's type. For the four tab buttons and the
 * indicator view it also installs a click listener that calls back into the activity. It keeps its
 * own references to those five views so unbind can detach their listeners after clearing the
 * activity's fields.
 */
package com.zenlara.shop.wallet.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.view.LeftEdgeSwipeView;
import com.zenlara.shop.wallet.view.RightEdgeSwipeView;
import com.wang.avi.AVLoadingIndicatorView;

public class MainActivity_ViewBinding implements Unbinder {

    /**
     * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
     */
    private MainActivity target;
    /**
     * These clickable views are held here so unbind can still remove their listeners after the
     * matching activity fields are nulled.
     */
    private View viewBtHome;
    private View viewBtPurchase;
    private View viewBtSwitch;
    private View viewBtMore;
    private View viewIndicatorView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Uses the window's decor view as the search root, so every id below must exist in the
        // activity's whole view hierarchy; call it after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws if the id is absent or the view is of another class; the
        // quoted text only names the field and method in that error.
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", LinearLayout.class);
        // The view is fetched once untyped so the same instance serves both the field cast and the
        // click listener.
        view = Utils.findRequiredView(source, R.id.bt_home, "field 'btHome' and method 'onClickHome'");
        target.btHome = Utils.castView(view, R.id.bt_home, "field 'btHome'", ImageView.class);
        viewBtHome = view;
        // The debouncing listener filters rapid repeat clicks before doClick forwards to the
        // activity; the anonymous class holds the final target, which is why unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHome();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_purchase, "field 'btPurchase' and method 'onClickPurchase'");
        target.btPurchase = Utils.castView(view, R.id.bt_purchase, "field 'btPurchase'", ImageView.class);
        viewBtPurchase = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPurchase();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_switch, "field 'btSwitch' and method 'onClickSwitch'");
        target.btSwitch = Utils.castView(view, R.id.bt_switch, "field 'btSwitch'", ImageView.class);
        viewBtSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSwitch();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_more, "field 'btMore' and method 'onClickMore'");
        target.btMore = Utils.castView(view, R.id.bt_more, "field 'btMore'", ImageView.class);
        viewBtMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMore();
            }
        });
        // The indicator view is both a field and a click target, sending taps on it to
        // onClickCover.
        view = Utils.findRequiredView(source, R.id.indicator_view, "field 'indicatorView' and method 'onClickCover'");
        target.indicatorView = Utils.castView(view, R.id.indicator_view, "field 'indicatorView'", FrameLayout.class);
        viewIndicatorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickCover();
            }
        });
        target.indicatorTextView = Utils.findRequiredViewAsType(source, R.id.indicator_textview, "field 'indicatorTextView'", TextView.class);
        target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
        target.coverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'coverView'", FrameLayout.class);
        target.leftEdgeSwipeView = Utils.findRequiredViewAsType(source, R.id.view_left_edge_swipe, "field 'leftEdgeSwipeView'", LeftEdgeSwipeView.class);
        target.rightEdgeSwipeView = Utils.findRequiredViewAsType(source, R.id.view_right_edge_swipe, "field 'rightEdgeSwipeView'", RightEdgeSwipeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // Reading and clearing target first makes unbind one-shot: a second call finds null and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields releases its references to views of the bound hierarchy.
        target.container = null;
        target.tab = null;
        target.btHome = null;
        target.btPurchase = null;
        target.btSwitch = null;
        target.btMore = null;
        target.indicatorView = null;
        target.indicatorTextView = null;
        target.avi = null;
        target.coverView = null;
        target.leftEdgeSwipeView = null;
        target.rightEdgeSwipeView = null;

        // Removing the listeners drops the references from these views back to the activity
        // through the anonymous classes.
        viewBtHome.setOnClickListener(null);
        viewBtHome = null;
        viewBtPurchase.setOnClickListener(null);
        viewBtPurchase = null;
        viewBtSwitch.setOnClickListener(null);
        viewBtSwitch = null;
        viewBtMore.setOnClickListener(null);
        viewBtMore = null;
        viewIndicatorView.setOnClickListener(null);
        viewIndicatorView = null;
    }
}
