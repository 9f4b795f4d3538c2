/*
 * Touch test screen that registers itself as the StampListener of a MultitouchView. On each stamp
 * result it shows the first value of the result's distancePointPoint list as a whole number.
 * Starting a stamp does nothing, and the back button closes the screen.
 */
package com.lorbevik.client.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midara.stamplib.MultitouchView;
import com.midara.stamplib.StampListener;
import com.midara.stamplib.StampResult;
import com.lorbevik.client.R;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.ui.base.BaseActivity;

import java.util.List;

public class MultitouchActivity  extends BaseActivity implements StampListener {

    /**
     * Overwritten on each stamp result, so it shows only the latest distance.
     */
    private TextView distanceText;
    public static Intent getMultitouchIntent(Context context){
        return new Intent(context, MultitouchActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multitouch);
        distanceText = (TextView)findViewById(R.id.multitouch);
        MultitouchView multitouchView = (MultitouchView) findViewById(R.id.multitouch_view);
        // After this call the view reports to onStampStart and onStampResult on this activity.
        multitouchView.setOnStampListener(this);

        (findViewById(R.id.backButton)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onStampStart() {

    }

    @Override
    public void onStampResult(StampResult result) {
        // The list is raw, so its first element is cast to Double. It must hold at least one
        // Double, and intValue drops the fraction, so 123.9 is shown as 123.
        List distanceList = result.distancePointPoint;
        distanceText.setText(""+((Double) distanceList.get(0)).intValue());
    }
}
