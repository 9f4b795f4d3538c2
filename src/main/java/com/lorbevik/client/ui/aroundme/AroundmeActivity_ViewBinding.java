/*
 * Binds an AroundmeActivity to the views of its inflated layout. Each view is looked up by id
 * under the source view and stored in a field of the target, failing when a required view is
 * missing or has the wrong type. Click listeners on seven views forward taps to the matching
 * handler methods on the target. The source must already hold the full layout when the constructor
 * runs, and unbind leaves every field and listener in place.
 */
package com.lorbevik.client.ui.aroundme;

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

/**
 * Implements Unbinder so the activity can hold the binding, but only the constructor does any
 * work.
 */
public class AroundmeActivity_ViewBinding implements Unbinder {
  /**
   * Assigns the fields and listeners in one pass; any lookup that fails throws, so the activity
   * never ends up with some views bound and others null.
   */
  public AroundmeActivity_ViewBinding(final AroundmeActivity target, View source) {
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
    target.headerView = Utils.findRequiredView(source, R.id.headerView, "field 'headerView'");
    target.headerShadow = Utils.findRequiredView(source, R.id.headerShadow, "field 'headerShadow'");
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.headerIcon, "field 'headerIcon'", ImageView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
    target.leftText = Utils.findRequiredViewAsType(source, R.id.leftText, "field 'leftText'", TextView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.rightText, "field 'rightText'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
    // Reused for each clickable view, so the view that is found is the same object that gets both
    // the field and the listener.
    View view;
    // The view is found once and cast afterwards, so one lookup serves both the listButton field
    // and the onListButton listener.
    view = Utils.findRequiredView(source, R.id.listButton, "field 'listButton' and method 'onListButton'");
    target.listButton = Utils.castView(view, R.id.listButton, "field 'listButton'", Button.class);
    // The debouncing listener drops a repeated click that arrives before the earlier one has been
    // handled, so onListButton is not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onListButton();
      }
    });
    // Same pattern as listButton: a single lookup gives both the mapButton field and the
    // onMapButton click handler.
    view = Utils.findRequiredView(source, R.id.mapButton, "field 'mapButton' and method 'onMapButton'");
    target.mapButton = Utils.castView(view, R.id.mapButton, "field 'mapButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMapButton();
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    // The retry button is both stored and wired, so the activity can show or hide it while taps
    // still reach onRetryButton.
    view = Utils.findRequiredView(source, R.id.retryButton, "field 'retryButton' and method 'onRetryButton'");
    target.retryButton = Utils.castView(view, R.id.retryButton, "field 'retryButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetryButton();
      }
    });
    target.geoDisabledLayout = Utils.findRequiredViewAsType(source, R.id.geoDisabledLayout, "field 'geoDisabledLayout'", ViewGroup.class);
    target.qrcodeImage = Utils.findRequiredViewAsType(source, R.id.qrcodeImage, "field 'qrcodeImage'", ImageView.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.buttonsLayout, "field 'buttonsLayout'", ViewGroup.class);
    // The back button has only a click handler and no field, so the activity cannot reach this
    // view through the binding.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackButton();
      }
    });
    // The tap target for the left label is a separate view (leftTextBtn) from the leftText
    // TextView bound above.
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
    // The active button is bound for clicks only, like the back button and the two text buttons.
    view = Utils.findRequiredView(source, R.id.activeButton, "method 'onActiveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onActiveButton();
      }
    });
  }

  /**
   * Clears nothing, so the target's view fields and the listeners stay attached after unbind is
   * called.
   */
  @Override
  public void unbind() {
  }
}
