/*
 * Touch view that captures a five-finger touch and measures its shape off the main thread. When a
 * move event has exactly five pointers and no earlier capture is still being processed, it copies
 * their coordinates and starts PointsTask. The task signals the start, computes distances in the
 * background, then delivers a StampResult on the main thread, which allows capture again.
 */
package com.midara.stamplib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StampLibView extends View {

    private StampListener listener;
    /**
     * Set when a capture starts and cleared in onPostExecute, so only one PointsTask runs at a
     * time and five-finger moves are ignored in between.
     */
    private Boolean processing = false;

    public StampLibView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StampLibView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 5 && !processing) {
                    processing = true;
                    List<List<Float>> points = new ArrayList<>(5);
                    // Takes pointer indices 0 to 4 in the event's order; each point is a
                    // two-element list of x then y, in view coordinates.
                    for (int i=0; i<5; i++) {
                        List<Float> point = new ArrayList<>(2);
                        point.add(event.getX(i));
                        point.add(event.getY(i));
                        points.add(point);
                    }
                    new PointsTask().execute(points);
                }
                break;
        }
        return true;
    }

    public void setOnStampListener(StampListener listener) {
        this.listener = listener;
    }

    private class PointsTask extends AsyncTask<List<List<Float>>, Void, List<List<Float>>> {

        /**
         * Filled in doInBackground and read in onPostExecute; onPreExecute clears both first.
         */
        List<Double> pointDistances = new ArrayList<>();
        List<Double> originDistances = new ArrayList<>();

        @SafeVarargs
        @Override
        protected final List<List<Float>> doInBackground(List<List<Float>>... params) {
            List<List<Float>> points = params[0];

            List<Float> origin = new ArrayList<>();
            origin.add(0f);
            origin.add(0f);

            // The first pass records each point's unnormalized distance from (0,0), the view's
            // top-left corner, in pointer order, and finds the largest pairwise distance.
            double maxDistance = -1d;
            for (int i=0; i<points.size(); i++) {
                List<Float> a = points.get(i);
                originDistances.add(distanceBetween(origin, a));
                for (int j=i+1; j<points.size(); j++) {
                    List<Float> b = points.get(j);
                    if (distanceBetween(a, b) > maxDistance) {
                        maxDistance = distanceBetween(a, b);
                    }
                }
            }

            // Pairwise distances, normalized by the largest one
            for (int a=0; a<points.size(); a++) {
                for (int b=a+1; b<points.size(); b++) {

                    List<Float> p1 = points.get(a);
                    List<Float> p2 = points.get(b);

                    pointDistances.add(distanceBetween(p1, p2) / maxDistance);
                }
            }

            // Five points give ten ratios, and after the ascending sort the last one is 1.0;
            // dividing by the largest distance means scaling the whole touch leaves the list
            // unchanged. Example: pair distances 3, 4 and 5 become 0.6, 0.8 and 1.0.
            Collections.sort(pointDistances);

            return points;
        }

        private double distanceBetween(List<Float> a, List<Float> b) {
            return Math.sqrt(Math.pow(a.get(0) - b.get(0), 2) + Math.pow(a.get(1) - b.get(1), 2));
        }

        @Override
        protected void onPostExecute(List<List<Float>> points) {
            StampResult result = new StampResult();
            result.points = points;
            result.distancePointsOrigin = originDistances;
            result.distancePointPoint = pointDistances;
            // onPostExecute runs on the main thread, the same thread that sets processing in
            // onTouchEvent.
            if (listener != null) listener.onStampResult(result);
            processing = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) listener.onStampStart();
            pointDistances.clear();
            originDistances.clear();
        }
    }
}
