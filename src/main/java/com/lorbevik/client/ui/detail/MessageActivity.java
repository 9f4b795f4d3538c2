/*
 * Shows the message attached to a promo card. onCreate reads the Promo extra, looks up the views
 * and, when a user is cached and the network is up, starts a RegisterTask for the card and the
 * user. The task reports back through the RegisterListener callbacks, which show the progress view
 * on start and hide it on cancel or result. The result decides whether the screen shows an image
 * with a description, an image alone, a no-promotions text or an error dialog. With no cached user
 * the splash is opened, with no network a connection message replaces the content, and the
 * callbacks use views found in onCreate.
 */
package com.lorbevik.client.ui.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import advertising.api.model.MessageInfo;
import app.api.model.UserProfile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.RegisterTask;
import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.uicomponents.TouchImageView;
import com.lorbevik.client.utils.AppUtils;

import java.net.HttpURLConnection;

import jp.wasabeef.richeditor.RichEditor;

public class MessageActivity extends BaseActivity implements RegisterTask.RegisterListener {
    /**
     * onCreate reads Promo back with getSerializableExtra under the same "promo" key, so it must
     * travel as a Serializable.
     */
    public static Intent createIntent(Context context, Promo promo) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("promo", promo);
        return intent;
    }

    private RelativeLayout containerLayout;

    private Promo promo;
    private UserProfile user;
    private View progressView;

    private TextView noPromotionsText;
    private ImageView merchantImage;
    private TouchImageView merchantOnlyImage;
    private RelativeLayout imageLayout;
    private RelativeLayout onlyImageLayout;
    private ScrollView descriptionScroll;
    private RichEditor descriptionEditor;

    @BindView(R.id.backgroundOrangeDetail)
    View backgroundOrangeDetail;

    /**
     * The expanded view is searched for inside parent, and pivot (0, 0) makes any scaling grow
     * from its top-left corner. A tap hides it and sets parent's alpha to 1.
     */
    private void showExpandedImage(final View parent, Bitmap image) {
        final TouchImageView expandedImageView = parent.findViewById(R.id.expanded_image);
        expandedImageView.setImageBitmap(image);
        expandedImageView.setVisibility(View.VISIBLE);

        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);

        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRegisterStarted() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRegisterResult(MessageInfo info) {
        // Without a cached user the screen is left before any view is changed.
        if (user == null) {
            onBackPressed();
            return;
        }

        // A null info skips every branch below, so only the progress view is hidden.
        if (info != null && info.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // Types 1 and 2 show the image with the scrollable description. Any other type shows
            // only the full-size image, which gets no tap handler.
            if (info.getType() == 2 || info.getType() == 1) {
                noPromotionsText.setVisibility(View.INVISIBLE);
                imageLayout.setVisibility(View.VISIBLE);
                descriptionScroll.setVisibility(View.VISIBLE);
                onlyImageLayout.setVisibility(View.INVISIBLE);

                if (info.getPictureUrl() != null) {
                    Picasso.get().load(info.getPictureUrl()).into(merchantImage);

                    merchantImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap before any drawable is set does nothing. Otherwise the
                            // drawable is cast to BitmapDrawable to get the Bitmap handed to the
                            // expanded view.
                            if (merchantImage != null && merchantImage.getDrawable() != null) {
                                BitmapDrawable imageDrawable = (BitmapDrawable) merchantImage.getDrawable();
                                if (imageDrawable != null) {
                                    Bitmap bitmap = imageDrawable.getBitmap();
                                    showExpandedImage(containerLayout, bitmap);
                                }
                            }
                        }
                    });
                }

                if (info.getDescription() != null) {
                    // setHtml renders the description as HTML in the editor, which onCreate made
                    // read-only.
                    descriptionEditor.setHtml(info.getDescription());
                }
            } else {
                noPromotionsText.setVisibility(View.INVISIBLE);
                imageLayout.setVisibility(View.INVISIBLE);
                descriptionScroll.setVisibility(View.INVISIBLE);
                onlyImageLayout.setVisibility(View.VISIBLE);

                if (info.getPictureUrl() != null) {
                    Picasso.get().load(info.getPictureUrl()).into(merchantOnlyImage);
                }
            }
        } else if (info != null && info.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            // A 404 means this card has no message, so only the no-promotions text shows, with the
            // text the layout gives it.
            noPromotionsText.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.INVISIBLE);
            onlyImageLayout.setVisibility(View.INVISIBLE);
            descriptionScroll.setVisibility(View.INVISIBLE);
        } else if (info != null) {
            // Any other code shows its response description in a dialog whose OK button only
            // dismisses it.
            new AlertDialog.Builder(this)
                    .setMessage("Error " + info.getResponseDescription())
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRegisterCancelled() {
        progressView.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.backButton)
    public void onBackButton() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        ButterKnife.bind(this);

        containerLayout = findViewById(R.id.container);

        // The activity must be started with a promo extra, as createIntent provides; without one,
        // promo.title throws.
        promo = (Promo) getIntent().getSerializableExtra("promo");

        TextView title = findViewById(R.id.title);
        if (promo.title != null) {
            title.setText(promo.title);
        } else {
            title.setText(R.string.message_detail);
        }

        progressView = containerLayout.findViewById(R.id.progress);

        // The user comes from the app-wide cache under "user", and onRegisterResult checks the
        // same field again.
        user = (UserProfile) AppStore.getInstance().getCache().get("user");
        merchantImage = findViewById(R.id.merchant_image);
        merchantOnlyImage = findViewById(R.id.merchant_only_image);
        imageLayout = findViewById(R.id.rl_image);
        onlyImageLayout = findViewById(R.id.rl_only_image);
        descriptionScroll = findViewById(R.id.scrollViewDescription);

        noPromotionsText = findViewById(R.id.no_promotions);
        noPromotionsText.setVisibility(View.INVISIBLE);
        descriptionEditor = findViewById(R.id.description);
        descriptionEditor.setTextColor(getResources().getColor(R.color.black));

        // With input disabled, the editor only displays the loaded HTML.
        descriptionEditor.setInputEnabled(false);

        if (user != null) {
            if (AppUtils.isNetworkAvailable(this)) {
                RegisterTask registerTask = new RegisterTask(this, user.getLoginToken());
                // Arguments go in the order card id, then user id; the login token goes to the
                // task's constructor.
                registerTask.execute(promo.cardId, user.getId());
            } else {
                noPromotionsText.setVisibility(View.VISIBLE);
                noPromotionsText.setText(R.string.internet_connection);
                imageLayout.setVisibility(View.INVISIBLE);
                onlyImageLayout.setVisibility(View.INVISIBLE);
                descriptionScroll.setVisibility(View.INVISIBLE);
            }
        } else {
            ActivityNavigator.openSplash(this, true);
        }
    }
}
