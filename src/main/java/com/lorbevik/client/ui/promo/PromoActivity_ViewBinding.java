/*
 * Connects PromoActivity to its inflated layout, looking up ten view fields by id and casting
 * where a specific type is needed. It then wires four tap targets to the activity's no-argument
 * handlers through debouncing listeners. The left and right handlers are bound to separate
 * leftTextBtn and rightTextBtn views, not to the leftText and rightText labels. A missing id
 * throws at bind time, and unbind is empty, so the references stay set.
 */
package com.lorbevik.client.ui.promo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbevik.client.R;

public class PromoActivity_ViewBinding implements Unbinder {
  public PromoActivity_ViewBinding(final PromoActivity target, View source) {
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    // headerView and headerShadow stay plain Views, since only their layout params and position
    // are changed.
    target.headerView = Utils.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerShadow = Utils.findRequiredView(source, R.id.headerShadow, "field 'headerShadow'");
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.headerIcon, "field 'headerIcon'", ImageView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
    target.leftText = Utils.findRequiredViewAsType(source, R.id.leftText, "field 'leftText'", TextView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.rightText, "field 'rightText'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    View view;
    // The single lookup serves as both the retryButton field, after a cast to Button, and the
    // retry click target.
    view = Utils.findRequiredView(source, R.id.retryButton, "field 'retryButton' and method 'onRetryButton'");
    target.retryButton = Utils.castView(view, R.id.retryButton, "field 'retryButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetryButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackButton();
      }
    });
    // The tappable area is a separate view from the leftText label that setupHeader fills.
    view = Utils.findRequiredView(source, R.id.leftTextBtn, "method 'onLeftText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLeftText();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightTextBtn, "method 'onRightText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRightText();
      }
    });
  }

  /**
   * Does nothing, so fields and click listeners stay attached.
   */
  @Override
  public void unbind() {
  }
}
