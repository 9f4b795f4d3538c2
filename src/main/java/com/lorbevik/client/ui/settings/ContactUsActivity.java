/*
 * Contact screen with an underlined button that opens an email chooser. The chooser gets a send
 * intent prefilled with one recipient, a fixed subject and an empty body, and the back button
 * closes the screen.
 */
package com.lorbevik.client.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorbevik.client.R;
import com.lorbevik.client.listener.ThrottledClickListener;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppUtils;

public class ContactUsActivity extends BaseActivity {

    public static Intent getContactUsIntent(Context context){
        return new Intent(context, ContactUsActivity.class);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Button emailButton = (Button) findViewById(R.id.write_email);
        AppUtils.applyButtonTextColor(emailButton, this, R.color.black);
        // OR-ing in the underline flag keeps the paint flags the button already had.
        emailButton.setPaintFlags(emailButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"info@company.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "help");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT , "");
                // The message/rfc822 type asks for apps that handle email messages rather than any
                // app that accepts text.
                emailIntent.setType("message/rfc822");
                // createChooser shows a picker on every tap, titled with the email-client string,
                // instead of reusing a default app.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.select_email_client)));
            }
        });

        (findViewById(R.id.backButton)).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
    }

}
