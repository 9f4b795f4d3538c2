/*
 * Looks up each of DetailActivity's views in source by id, writes each one into the matching
 * target field, and then wires the back button to target.onBackButton. Utils.findRequiredView
 * throws when an id is missing, and findRequiredViewAsType also throws when the view is not of the
 * given class. The layout passed in must therefore contain every id here, each with a compatible
 * type. All fields are assigned before the listener is set, and unbind leaves them in place.
 */
package com.lorbevik.client.ui.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.PieChart;
import com.midara.stamplib.StampLibView;
import com.lorbevik.client.R;

public class DetailActivity_ViewBinding implements Unbinder {
  public DetailActivity_ViewBinding(final DetailActivity target, View source) {
    // The quoted string names the field or method in the exception message thrown when the id is
    // absent or of the wrong type.
    target.detailLayout = Utils.findRequiredViewAsType(source, R.id.detailLayout, "field 'detailLayout'", ViewGroup.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    // animationView and, below, winAnimationView must be LottieAnimationView instances in the
    // layout.
    target.animationView = Utils.findRequiredViewAsType(source, R.id.animationView, "field 'animationView'", LottieAnimationView.class);
    target.detailImage = Utils.findRequiredViewAsType(source, R.id.detailImage, "field 'detailImage'", ImageView.class);
    // These four backgrounds and the coloured circles below use findRequiredView with no type, so
    // their fields receive plain View instances.
    target.backgroundRedDetail = Utils.findRequiredView(source, R.id.backgroundRedDetail, "field 'backgroundRedDetail'");
    target.backgroundOrangeDetail = Utils.findRequiredView(source, R.id.backgroundOrangeDetail, "field 'backgroundOrangeDetail'");
    target.backgroundBlueDetail = Utils.findRequiredView(source, R.id.backgroundBlueDetail, "field 'backgroundBlueDetail'");
    target.backgroundVioletDetail = Utils.findRequiredView(source, R.id.backgroundVioletDetail, "field 'backgroundVioletDetail'");
    target.winAnimationView = Utils.findRequiredViewAsType(source, R.id.winAnimationView, "field 'winAnimationView'", LottieAnimationView.class);
    target.backgroundWin = Utils.findRequiredViewAsType(source, R.id.backgroundWin, "field 'backgroundWin'", ImageView.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.descriptionLayout, "field 'descriptionLayout'", ViewGroup.class);
    target.conditionText = Utils.findRequiredViewAsType(source, R.id.conditionText, "field 'conditionText'", TextView.class);
    target.deadlineText = Utils.findRequiredViewAsType(source, R.id.deadlineText, "field 'deadlineText'", TextView.class);
    target.descrPoints = Utils.findRequiredViewAsType(source, R.id.descrPoints, "field 'descrPoints'", TextView.class);
    target.qrCodeImage = Utils.findRequiredViewAsType(source, R.id.qrCodeImage, "field 'qrCodeImage'", ImageView.class);
    target.circleShadow = Utils.findRequiredViewAsType(source, R.id.circleShadow, "field 'circleShadow'", ViewGroup.class);
    target.detailImageShadow = Utils.findRequiredViewAsType(source, R.id.detailImageShadow, "field 'detailImageShadow'", ViewGroup.class);
    target.circleBlue = Utils.findRequiredView(source, R.id.circleBlue, "field 'circleBlue'");
    target.circleRed = Utils.findRequiredView(source, R.id.circleRed, "field 'circleRed'");
    target.circleOrange = Utils.findRequiredView(source, R.id.circleOrange, "field 'circleOrange'");
    target.circleViolet = Utils.findRequiredView(source, R.id.circleViolet, "field 'circleViolet'");
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", PieChart.class);
    target.circleWhite = Utils.findRequiredView(source, R.id.circleWhite, "field 'circleWhite'");
    // Layout ids n1 to n5 map to numberLabel1 to numberLabel5 in the same order.
    target.numberLabel1 = Utils.findRequiredViewAsType(source, R.id.n1, "field 'numberLabel1'", TextView.class);
    target.numberLabel2 = Utils.findRequiredViewAsType(source, R.id.n2, "field 'numberLabel2'", TextView.class);
    target.numberLabel3 = Utils.findRequiredViewAsType(source, R.id.n3, "field 'numberLabel3'", TextView.class);
    target.numberLabel4 = Utils.findRequiredViewAsType(source, R.id.n4, "field 'numberLabel4'", TextView.class);
    target.numberLabel5 = Utils.findRequiredViewAsType(source, R.id.n5, "field 'numberLabel5'", TextView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.numberCircle = Utils.findRequiredViewAsType(source, R.id.numberCircle, "field 'numberCircle'", ViewGroup.class);
    // The ids stamplibview and white_screen are spelled differently from their field names; the
    // strings still name the fields.
    target.stampLibView = Utils.findRequiredViewAsType(source, R.id.stamplibview, "field 'stampLibView'", StampLibView.class);
    target.whiteScreen = Utils.findRequiredViewAsType(source, R.id.white_screen, "field 'whiteScreen'", RelativeLayout.class);
    // The back button is looked up only to attach a listener and is not stored on target.
    View view;
    view = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButton'");
    // DebouncingOnClickListener drops further clicks until it re-enables itself after the current
    // event, so a fast double tap calls onBackButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButton();
      }
    });
  }

  /**
   * Empty, so the target fields and the click listener stay set after unbind.
   */
  @Override
  public void unbind() {
  }
}
