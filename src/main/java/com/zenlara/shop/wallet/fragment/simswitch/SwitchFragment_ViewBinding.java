package com.zenlara.shop.wallet.fragment.simswitch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlara.shop.wallet.R;

/**
 * Binds SwitchFragment's views and routes its three buttons to the click methods. Every
 * findRequired call throws if the id is missing or the view has the wrong type.
 */
public class SwitchFragment_ViewBinding implements Unbinder {
  private SwitchFragment target;

  /**
   * Kept only so unbind can clear the click listeners; bt_reload and btn_show_plan have no field
   * on the fragment.
   */
  private View viewBtSwitchSim;
  private View viewBtReload;
  private View viewBtnShowPlan;

  @UiThread
  public SwitchFragment_ViewBinding(final SwitchFragment target, View source) {
    this.target = target;

    View view;
    target.btBaseSim = Utils.findRequiredViewAsType(source, R.id.bt_base_sim, "field 'btBaseSim'", FrameLayout.class);
    target.btOverlaySim = Utils.findRequiredViewAsType(source, R.id.bt_overlay_sim, "field 'btOverlaySim'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_switch_sim, "field 'btSwitchSim' and method 'onClickSwitchSim'");
    target.btSwitchSim = Utils.castView(view, R.id.bt_switch_sim, "field 'btSwitchSim'", FrameLayout.class);
    viewBtSwitchSim = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap calls onClickSwitchSim once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSwitchSim();
      }
    });
    target.frEmpty = Utils.findRequiredViewAsType(source, R.id.fr_empty, "field 'frEmpty'", RelativeLayout.class);
    target.switchBaseView = Utils.findRequiredViewAsType(source, R.id.view_switch_base, "field 'switchBaseView'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_reload, "method 'onClickReload'");
    viewBtReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickReload();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_show_plan, "method 'onClickShowPlan'");
    viewBtnShowPlan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShowPlan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btBaseSim = null;
    target.btOverlaySim = null;
    target.btSwitchSim = null;
    target.frEmpty = null;
    target.switchBaseView = null;
    target.recyclerView = null;

    // Clearing the listeners drops their hold on the fragment, which each one reaches through
    // target.
    viewBtSwitchSim.setOnClickListener(null);
    viewBtSwitchSim = null;
    viewBtReload.setOnClickListener(null);
    viewBtReload = null;
    viewBtnShowPlan.setOnClickListener(null);
    viewBtnShowPlan = null;
  }
}
