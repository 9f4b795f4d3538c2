/*
 * Assigns backgroundOrangeDetail from source, throwing if the id is missing, and wires the back
 * button through a debouncing listener so that fast repeated taps call onBackButton once; unbind
 * leaves both in place.
 */
package com.lorbevik.client.ui.detail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbevik.client.R;

public class MessageActivity_ViewBinding implements Unbinder {
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    target.backgroundOrangeDetail = Utils.findRequiredView(source, R.id.backgroundOrangeDetail, "field 'backgroundOrangeDetail'");
    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButton();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
