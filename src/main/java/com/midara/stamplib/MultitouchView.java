/*
 * Touch view that, on every move event, sends its listener a StampResult whose only filled field
 * is distancePointPoint, which holds the current pointer count as a double.
 */
package com.midara.stamplib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultitouchView extends View {

  private StampListener listener;

  public MultitouchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public MultitouchView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        StampResult result = new StampResult();
        List<Double> distanceBetweenPoints = new ArrayList<>();
        distanceBetweenPoints.add((double) event.getPointerCount());
        result.distancePointPoint = distanceBetweenPoints;
        // There is no null check, so setOnStampListener must be called before the first move
        // event.
        listener.onStampResult(result);
        break;
    }
    // Returns true for every event, so the view keeps receiving the rest of the gesture.
    return true;
  }

  public void setOnStampListener(StampListener listener) {
    this.listener = listener;
  }
}
