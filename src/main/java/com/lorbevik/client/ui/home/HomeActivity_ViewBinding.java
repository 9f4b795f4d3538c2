/*
 * Connects HomeActivity to its inflated layout. Four TextView fields are looked up by id and type.
 * Five buttons get click listeners that pass the tapped view to the matching handler. A missing id
 * makes the lookup throw at bind time. Because unbind is empty, the fields keep their view
 * references.
 */
package com.lorbevik.client.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbevik.client.R;

public class HomeActivity_ViewBinding implements Unbinder {
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    target.nameText = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameText'", TextView.class);
    target.pointsText = Utils.findRequiredViewAsType(source, R.id.pointsText, "field 'pointsText'", TextView.class);
    target.awardsText = Utils.findRequiredViewAsType(source, R.id.awardsText, "field 'awardsText'", TextView.class);
    target.newmessage = Utils.findRequiredViewAsType(source, R.id.newmessage, "field 'newmessage'", TextView.class);
    // One local is reused for each button, since only its listener is kept.
    View view;
    view = Utils.findRequiredView(source, R.id.settingButton, "method 'onSettingButton'");
    // A debouncing listener drops a burst of rapid repeated taps, adding to the navigating flag in
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.profileButton, "method 'onProfileButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProfileButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cardsButton, "method 'onCardsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCardsButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.promotionsButton, "method 'onPromotionsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPromotionsButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.aroundMeButton, "method 'onAroundmeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAroundmeButton(clicked);
      }
    });
  }

  /**
   * Does nothing, so fields and listeners stay in place after unbinding.
   */
  @Override
  public void unbind() {
  }
}
