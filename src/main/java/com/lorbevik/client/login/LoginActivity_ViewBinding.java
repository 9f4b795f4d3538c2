/*
 * Connects the Facebook login button in the source view to target.onLoginFacebookButton through a
 * debouncing click listener; unbind does nothing, so that listener stays attached.
 */
package com.lorbevik.client.login;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbevik.client.R;

public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    Utils.findRequiredView(source, R.id.login_btn_facebook, "method 'onLoginFacebookButton'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginFacebookButton(p0);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
