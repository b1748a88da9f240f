/*
 * Connects the six view fields of BuyFragment to views looked up by id under the given layout
 * root, and clears them again. The constructor throws through Utils.findRequiredViewAsType if a
 * view is absent or of another type, naming the field in the message; unbind nulls every field and
 * this binding's target.
 */
package com.zenlara.shop.wallet.fragment.purchase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlara.shop.wallet.R;

public class BuyFragment_ViewBinding implements Unbinder {
  private BuyFragment target;

  @UiThread
  public BuyFragment_ViewBinding(BuyFragment target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", AppCompatTextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", AppCompatTextView.class);
    target.frArrow = Utils.findRequiredViewAsType(source, R.id.fr_arrow, "field 'frArrow'", RelativeLayout.class);
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'ivArrow'", ImageView.class);
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.success, "field 'ivSuccess'", ImageView.class);
    target.ivFailed = Utils.findRequiredViewAsType(source, R.id.failed, "field 'ivFailed'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyFragment target = this.target;
    // A second unbind finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubtitle = null;
    target.frArrow = null;
    target.ivArrow = null;
    target.ivSuccess = null;
    target.ivFailed = null;
  }
}
