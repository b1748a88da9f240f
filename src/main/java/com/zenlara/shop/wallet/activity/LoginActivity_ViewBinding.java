/*
 * Sets up the view fields that LoginActivity reads and clears them again later. The constructor
 * looks up each view by its id under a root view, which defaults to the window's decor view, and
 * assigns it to the matching field. unbind sets all eight fields to null and releases the
 * activity. A second unbind throws.
 */
package com.zenlara.shop.wallet.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlara.shop.wallet.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the root of the whole window, so every id in the activity layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.mEditTextId = Utils.findRequiredViewAsType(source, R.id.textview_id, "field 'mEditTextId'", EditText.class);
    target.mEditTextPassword = Utils.findRequiredViewAsType(source, R.id.textview_password, "field 'mEditTextPassword'", EditText.class);
    target.mButtonLogin = Utils.findRequiredViewAsType(source, R.id.button_login, "field 'mButtonLogin'", Button.class);
    target.mButtonCreateAccount = Utils.findRequiredViewAsType(source, R.id.button_create_account, "field 'mButtonCreateAccount'", Button.class);
    target.mButtonRecoverAccount = Utils.findRequiredViewAsType(source, R.id.button_recover_account, "field 'mButtonRecoverAccount'", Button.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", FrameLayout.class);
    target.mIndicatorView = Utils.findRequiredViewAsType(source, R.id.view_indicator, "field 'mIndicatorView'", FrameLayout.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.avi, "field 'mIndicator'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target is cleared first, so a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditTextId = null;
    target.mEditTextPassword = null;
    target.mButtonLogin = null;
    target.mButtonCreateAccount = null;
    target.mButtonRecoverAccount = null;
    target.mCoverView = null;
    target.mIndicatorView = null;
    target.mIndicator = null;
  }
}
