/*
 * Shows one stamp card: a QR code from the user's login token, a ring with one slot per stamp
 * drawn from card.pointsValue and card.pointsMax, and a prize state once the card is full. A
 * stamp-view result whose distances match the beacon's stored configuration goes to processStamp.
 * processStamp updates the ring and either sends the transaction or stores it locally; while no
 * stamp card id is known, the result instead starts a FetchConfigurationTask. A card-list result
 * is copied into the local database and then adds a stamp. StampReceiver applies broadcast points
 * and records each one through onResult(ResponseStatus). scanEnabled admits one scan at a time,
 * and animating keeps addStamps calls apart.
 */
package com.lorbevik.client.ui.detail;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.api.model.UserProfile;
import app.loyalty.model.CardListResponse;
import app.loyalty.model.LoyaltyCard;
import app.loyalty.model.ResponseStatus;
import app.loyalty.model.StampCard;
import app.loyalty.model.StampTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.login.LoginManager;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.api.client.util.DateTime;
import com.midara.stamplib.StampLibView;
import com.midara.stamplib.StampListener;
import com.midara.stamplib.StampResult;
import com.squareup.picasso.Picasso;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.auth.ConfigurationSaveTask;
import com.lorbevik.client.auth.FetchConfigurationListTask;
import com.lorbevik.client.auth.FetchConfigurationTask;
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppLog;
import com.lorbevik.client.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;

public class DetailActivity extends BaseActivity implements StampListener, FetchConfigurationTask.Listener, ConfigurationSaveTask.Listener, FetchConfigurationListTask.Listener {

    private static final String TAG = DetailActivity.class.getName();

    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.condition_text)
    TextView conditionText;
    @BindView(R.id.deadline_text)
    TextView deadlineText;
    @BindView(R.id.qrCode)
    ImageView qrCodeImage;
    @BindView(R.id.animationView)
    LottieAnimationView animationView;
    @BindView(R.id.winAnimationView)
    LottieAnimationView winAnimationView;
    @BindView(R.id.descriptionLayout)
    ViewGroup descriptionLayout;
    @BindView(R.id.descrPoints)
    TextView descrPoints;
    @BindView(R.id.whiteScreen)
    RelativeLayout whiteScreen;
    @BindView(R.id.numberLabel1)
    TextView numberLabel1;
    @BindView(R.id.numberLabel2)
    TextView numberLabel2;
    @BindView(R.id.numberLabel3)
    TextView numberLabel3;
    @BindView(R.id.numberLabel4)
    TextView numberLabel4;
    @BindView(R.id.numberLabel5)
    TextView numberLabel5;
    @BindView(R.id.circleOrange)
    View circleOrange;
    @BindView(R.id.backgroundOrangeDetail)
    View backgroundOrangeDetail;
    @BindView(R.id.circleBlue)
    View circleBlue;
    @BindView(R.id.backgroundBlueDetail)
    View backgroundBlueDetail;
    @BindView(R.id.circleRed)
    View circleRed;
    @BindView(R.id.backgroundRedDetail)
    View backgroundRedDetail;
    @BindView(R.id.circleViolet)
    View circleViolet;
    @BindView(R.id.backgroundVioletDetail)
    View backgroundVioletDetail;
    @BindView(R.id.chart)
    PieChart chart;
    @BindView(R.id.detailImage)
    ImageView detailImage;
    @BindView(R.id.detailImageShadow)
    ViewGroup detailImageShadow;
    @BindView(R.id.circleShadow)
    ViewGroup circleShadow;
    @BindView(R.id.detailLayout)
    ViewGroup detailLayout;
    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;
    @BindView(R.id.backgroundWin)
    ImageView backgroundWin;
    @BindView(R.id.circleWhite)
    View circleWhite;
    @BindView(R.id.numberCircle)
    ViewGroup numberCircle;
    @BindView(R.id.stampView)
    StampLibView stampLibView;

    /**
     * Read from the "card" extra in onCreate. Every stamp path changes pointsValue in place, and
     * onResult(ResponseStatus) reads it afterwards to choose how the local stamp_card row is
     * updated.
     */
    Card card;

    /**
     * Admits one stamp-view result at a time. onStampResult clears it on entry. It is set again at
     * once after a rejected or unmatched scan, or 2000 ms after a processed stamp, a card-list
     * result or a status result.
     */
    private boolean scanEnabled = true;
    /**
     * Set by addStamps while its animation plays; while it is set, addStamps returns without
     * touching the points. Cleared by the end listener of an ordinary stamp and by the offline
     * rollback in processStamp.
     */
    private boolean animating;
    private UserProfile user;
    /**
     * A new instance is created in every onResume and unregistered in onPause.
     */
    private StampReceiver stampReceiver;
    /**
     * processStamp acts only while this is true. onStampResult sets it just before calling
     * processStamp, and the card-list result sets it to false before adding its own stamp.
     */
    private boolean pendingStamp;
    /**
     * Beacon reference taken from the card row's fkBeacons column in onStampResult, or from the
     * last card of a card-list result; it is written into every transaction and stamps row.
     */
    private String beaconId;
    /**
     * Starts as card.stampCardId. When it is null or 0, onStampResult fetches the configuration
     * instead of stamping, and the local updates find the stamp_card row by fkCard instead of by
     * id.
     */
    private Long stampCardId;
    private StampDbHelper dbHelper;
    /**
     * Counts rejected scans in a row; a match resets it to 0, and at 20 the anomaly dialog opens.
     */
    private int anomalyCount = 0;
    /**
     * Set by the first broadcast StampReceiver handles; from then on showStampToast shows nothing.
     */
    private boolean stampReceived = false;
    private Vibrator vibrator;
    /**
     * Broadcast points that were applied to the current card, capped in StampReceiver.
     * ReceiverDialogClickListener subtracts this from the multiplier to get the points left over.
     */
    int pointsToAdd;

    /**
     * Fills the views from card and user, so it must run after ButterKnife.bind and after both
     * fields are set. A color other than the four names matched here gets no background, no
     * colored ring, no prize animation or background, and a QR code in white on transparent.
     */
    private void populateViews() {
        if (card.color.equals("Light-blue")) {
            backgroundBlueDetail.setVisibility(View.VISIBLE);
        } else if (card.color.equals("Violet")) {
            backgroundVioletDetail.setVisibility(View.VISIBLE);
        } else if (card.color.equals("Orange")) {
            backgroundOrangeDetail.setVisibility(View.VISIBLE);
        } else if (card.color.equals("Red")) {
            backgroundRedDetail.setVisibility(View.VISIBLE);
        }
        titleText.setText(card.title);
        conditionText.setText(card.footer);
        deadlineText.setText(card.deadline);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing "displayDeadline" key reads as false, so the deadline stays visible only
            // when the caller passes true.
            boolean displayDeadline = extras.getBoolean("displayDeadline");
            if (!displayDeadline) {
                deadlineText.setVisibility(View.INVISIBLE);
            }
        }

        // The QR code always encodes the login token; only its two colors depend on the card
        // color.
        if (card.color.equals("Light-blue")) {
            qrCodeImage.setImageBitmap(AppUtils.generateQrCode(user.getLoginToken(), getResources().getColor(R.color.blue), Color.WHITE));
        } else if (card.color.equals("Red")) {
            qrCodeImage.setImageBitmap(AppUtils.generateQrCode(user.getLoginToken(), getResources().getColor(R.color.red), Color.WHITE));
        } else if (card.color.equals("Orange")) {
            qrCodeImage.setImageBitmap(AppUtils.generateQrCode(user.getLoginToken(), getResources().getColor(R.color.orange), Color.WHITE));
        } else if (card.color.equals("Violet")) {
            qrCodeImage.setImageBitmap(AppUtils.generateQrCode(user.getLoginToken(), getResources().getColor(R.color.violetqr), Color.WHITE));
        } else {
            qrCodeImage.setImageBitmap(AppUtils.generateQrCode(user.getLoginToken(), Color.WHITE, Color.TRANSPARENT));
        }

        // A card opened already full goes straight to the end of the prize sequence that addStamps
        // plays on completion: the prize animation is set to its last frame, the description shows
        // pointsMax, and the ring, the circles and the numbers are hidden. Only a card below its
        // maximum loads card.image into detailImage.
        if (card.pointsValue.intValue() == card.pointsMax.intValue()) {
            animationView.setAnimation(R.raw.gift_win);
            animationView.setVisibility(View.INVISIBLE);
            descrPoints.setText(String.format(getString(R.string.detail_description_label), card.pointsMax));
            descriptionLayout.setVisibility(View.VISIBLE);
            conditionText.setVisibility(View.INVISIBLE);
            deadlineText.setVisibility(View.INVISIBLE);
            winAnimationView.setVisibility(View.VISIBLE);
            setWinAnimation();
            setWinBackground();
            winAnimationView.setProgress(1.0f);
            chart.setVisibility(View.INVISIBLE);
            detailImageShadow.setVisibility(View.GONE);
            circleBlue.setVisibility(View.GONE);
            circleRed.setVisibility(View.GONE);
            circleOrange.setVisibility(View.GONE);
            circleViolet.setVisibility(View.GONE);
            circleWhite.setVisibility(View.GONE);
            numberCircle.setVisibility(View.GONE);
        } else {
            AppLog.logDebug("AAAAA", ": " + card.image);
            Picasso.get().load(card.image).into(detailImage);
        }

        // These sizes depend on circleShadow's measured size, so they are set in a global-layout
        // listener. The listener removes itself first because each setLayoutParams call below
        // starts another layout pass, and it would otherwise run again.
        ViewTreeObserver viewTreeObserver = circleShadow.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                circleShadow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutCircleShadow = circleShadow.getLayoutParams();
                // The shadow is made square from its width. The sizes below use getHeight() from
                // the current pass, not the square height just requested.
                layoutCircleShadow.height = layoutCircleShadow.width;
                circleShadow.setLayoutParams(layoutCircleShadow);

                ViewGroup.LayoutParams layoutParamsImageShadow = detailImageShadow.getLayoutParams();
                // Each size is a fraction of circleShadow's height. For a height of 500 px, the
                // image shadow becomes 300, the white circle 250, the prize animation 350, the
                // prize background 400 and the colored ring 390 px. The chart is then 430 px and
                // the number ring 460 px.
                layoutParamsImageShadow.width = layoutParamsImageShadow.height = (int)(circleShadow.getHeight() - ( circleShadow.getHeight() * 0.4));
                detailImageShadow.setLayoutParams(layoutParamsImageShadow);

                ViewGroup.LayoutParams layoutParamsCircleWhite = circleWhite.getLayoutParams();
                layoutParamsCircleWhite.width = layoutParamsCircleWhite.height = (int)(circleShadow.getHeight() - ( circleShadow.getHeight() * 0.5));
                circleWhite.setLayoutParams(layoutParamsCircleWhite);

                ViewGroup.LayoutParams layoutParamsWinAnimationView = winAnimationView.getLayoutParams();
                layoutParamsWinAnimationView.width = layoutParamsWinAnimationView.height = (int)(circleShadow.getHeight() - ( circleShadow.getHeight() * 0.3));
                winAnimationView.setLayoutParams(layoutParamsWinAnimationView);

                ViewGroup.LayoutParams layoutParamsWinBackground = backgroundWin.getLayoutParams();
                layoutParamsWinBackground.width = layoutParamsWinBackground.height = (int)(circleShadow.getHeight() - (circleShadow.getHeight() * 0.2));
                backgroundWin.setLayoutParams(layoutParamsWinBackground);

                View circle = null;
                if(card.color.equals("Light-blue")) {
                    circle = circleBlue;
                } else if(card.color.equals("Violet")) {
                    circle = circleViolet;
                } else if(card.color.equals("Orange")) {
                    circle = circleOrange;
                } else if(card.color.equals("Red")) {
                    circle = circleRed;
                }

                // Any other color has no colored ring; the chart and the number ring are still
                // sized from the ring's size.
                ViewGroup.LayoutParams layoutParamsCircle = circle != null ? circle.getLayoutParams() : new ViewGroup.LayoutParams(0, 0);
                layoutParamsCircle.height = layoutParamsCircle.width = (int)(circleShadow.getHeight() - (circleShadow.getHeight() * 0.22));
                if(circle != null) {
                    circle.setLayoutParams(layoutParamsCircle);
                }
                // On a full card the colored ring is resized but stays hidden, which matches the
                // win state set earlier in populateViews.
                if(circle != null && card.pointsValue.intValue() != card.pointsMax.intValue()) {
                    circle.setVisibility(View.VISIBLE);
                }

                ViewGroup.LayoutParams layoutParams = chart.getLayoutParams();
                // The chart is 40 px and the number ring 70 px wider than the colored ring, so the
                // labels sit outside the chart slices. Both are square, which the label placement
                // in updatePieChart relies on.
                layoutParams.width = layoutParams.height = layoutParamsCircle.width + 40;
                chart.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams layoutParamsNumbers = numberCircle.getLayoutParams();
                layoutParamsNumbers.height = layoutParamsNumbers.width = layoutParamsCircle.width + 70;
                numberCircle.setLayoutParams(layoutParamsNumbers);

                // The chart is configured and filled only here, after sizing, so no ring is drawn
                // before the first layout pass.
                configurePieChart();
                updatePieChart();
            }
        });

        whiteScreen.setVisibility(View.GONE);

        stampLibView.setOnStampListener(this);
        // Each touch on the stamp view is also passed to constraintLayout. Returning false lets
        // the stamp view's own touch handling run as well.
        stampLibView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                constraintLayout.dispatchTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * Builds the intent onCreate expects, with the card under the "card" key, which onCreate reads
     * back with getSerializableExtra. No "displayDeadline" extra is added, so the deadline is
     * hidden when the activity is started this way.
     */
    public static Intent createIntent(Context context, Card card) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("card",card);
        return intent;
    }

    /**
     * Turns the chart into a bare ring: no hole, center text, legend, description or values, and
     * it can be neither rotated nor highlighted by taps. The rotation angle of -90 degrees, the
     * same as 270, puts the first slice at the top.
     */
    private void configurePieChart() {
        chart.setUsePercentValues(false);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0, 0, 0, 0);
        chart.setDrawHoleEnabled(false);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleRadius(0f);
        chart.setDrawCenterText(false);
        chart.setRotationAngle(-90);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.getLegend().setEnabled(false);
    }

    /**
     * Rebuilds the chart data from card.pointsValue and card.pointsMax, then places the number
     * labels after the next layout pass. addStamps and processStamp call it after every change to
     * the points.
     */
    private void updatePieChart() {
        ArrayList<PieEntry> chartEntries = new ArrayList<>();
        final ArrayList<Integer> colors = new ArrayList<>();

        // A single-stamp card is drawn as one grey slice with no separators, whatever its points.
        if (card.pointsMax.intValue() == 1) {
            colors.add(ContextCompat.getColor(this, R.color.grey2));
            chartEntries.add(new PieEntry(10f, "", null));
        } else {
            // Counts down from 2 * pointsMax. Odd positions are thin white separators of weight 1.
            // Even positions are stamp slots of weight 10 for stamp positionColor / 2, grey while
            // that stamp is still missing and transparent once collected. With pointsMax 3 and
            // pointsValue 1, the slices from the top are stamp 3 grey, separator, stamp 2 grey,
            // separator, stamp 1 transparent, separator.
            int positionColor = card.pointsMax.intValue() * 2;
            while (positionColor > 0) {
                if (positionColor % 2 > 0) {
                    colors.add(ContextCompat.getColor(this, R.color.white));
                    chartEntries.add(new PieEntry(1f, "", null));
                } else {
                    if (positionColor / 2 > card.pointsValue.intValue()) {
                        colors.add(ContextCompat.getColor(this, R.color.grey2));
                    } else {
                        colors.add(ContextCompat.getColor(this, R.color.transparent));
                    }
                    chartEntries.add(new PieEntry(10f, "", null));
                }
                positionColor--;
            }
        }

        PieDataSet pieDataSet = new PieDataSet(chartEntries, "");
        // No values are drawn, so the formatter, text size and text color below have nothing to
        // show.
        pieDataSet.setDrawValues(false);
        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setData(pieData);
        chart.highlightValues(null);
        chart.invalidate();

        // Labels need numberCircle's laid-out size, so they are placed once at the next global
        // layout; the listener removes itself before adding views that cause new layouts.
        ViewTreeObserver viewTreeObserver = numberCircle.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                numberCircle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                numberCircle.getWidth();
                numberCircle.getHeight();

                // Labels sit on a circle TEXT_OFFSET (33 dp) inside numberCircle's radius. centerY
                // is taken from the width, which matches the height because populateViews sizes
                // numberCircle square.
                float TEXT_OFFSET = getResources().getDisplayMetrics().density * 33;
                float radius = Math.min(numberCircle.getWidth(), numberCircle.getHeight()) / 2f;
                float centerX = numberCircle.getWidth() / 2f;
                float centerY = numberCircle.getWidth() / 2f;

                // numbers are placed counting down from pointsMax around the circle
                int n = card.pointsMax.intValue() + 1;

                for (int i = 0; i < card.pointsMax.intValue(); i++) {
                    n = n - 1;
                    // Label i shows stamp pointsMax - i. Since x grows with sin and y shrinks with
                    // cos, the labels run clockwise from pointsMax at the top down to 1, in the
                    // same order as the chart slices.
                    float angle = (360f / card.pointsMax.intValue()) * i;

                    // 360 / pointsMax is integer division, done before dividing by 2.2f; with
                    // pointsMax 7 the offset is 51 / 2.2, about 23.2 degrees, which moves each
                    // label into its slice. hOffset and vOffset shift the view's corner so the
                    // text sits near the computed point. One-digit labels get a smaller horizontal
                    // shift.
                    float angleOffset = 360 / card.pointsMax.intValue() / 2.2f;
                    float hOffset = 0.065f*centerX;
                    float vOffset = 0.06f*centerY;

                    if(n < 10){
                        angleOffset = 360 / card.pointsMax.intValue() / 2.2f;
                        hOffset = 0.035f*centerX;
                    }
                    // For a single-stamp card the offset is 180 degrees and the text is emptied
                    // below, so no number appears.
                    if(card.pointsMax.intValue() == 1){
                        angleOffset = 180;
                    }

                    float rotation = angle + angleOffset;
                    float radians = (float) Math.toRadians(rotation);
                    double distance = radius - TEXT_OFFSET;
                    // With numberCircle 460 px wide and a density of 3, the radius is 230 and the
                    // distance 230 - 99 = 131. For pointsMax 10 and i 0 the rotation is 16.36
                    // degrees, giving x = 230 - 14.95 + 0.282 * 131, about 252, and y = 230 - 13.8
                    // - 0.960 * 131, about 90.5.
                    float x = (float) (centerX - hOffset + Math.sin(radians) * distance);
                    float y = (float) (centerY - vOffset - distance * Math.cos(radians));

                    TextView numberText = new TextView(DetailActivity.this);
                    numberText.setText(String.valueOf(n));
                    numberText.setTextSize(14);
                    numberText.setTextColor(ContextCompat.getColor(DetailActivity.this, R.color.white));
                    numberText.setTypeface(ResourcesCompat.getFont(DetailActivity.this, R.font.lato_regular));

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    numberText.setLayoutParams(params);

                    numberCircle.addView(numberText);
                    numberText.setX(x);
                    numberText.setY(y);
                    // Each label is turned by its own angle so it reads along the ring.
                    if(card.pointsMax.intValue() > 1){
                        numberText.setRotation(rotation);
                    } else {
                        numberText.setText("");
                    }
                }
            }
        });
    }

    /**
     * Picks the prize animation for the card color; for any other color the view keeps whatever
     * animation it already had.
     */
    private void setWinAnimation() {
        int resID = 0;
        if(card.color.equals("Light-blue")) {
            resID = R.raw.prize_light_blue;
        } else if(card.color.equals("Violet")) {
            resID = R.raw.prize_violet;
        } else if(card.color.equals("Orange")) {
            resID = R.raw.prize_orange;
        } else if(card.color.equals("Red")) {
            resID = R.raw.prize_red;
        }
        // Any other color has no prize animation.
        if(resID != 0) {
            winAnimationView.setAnimation(resID);
        }
    }

    /**
     * For a color outside the four names the drawable stays null, which clears the prize
     * background.
     */
    private void setWinBackground() {
        Drawable drawable = null;
        if(card.color.equals("Light-blue")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.icon_bg_prize_light_blue);
        } else if(card.color.equals("Violet")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.icon_bg_prize_violet);
        } else if(card.color.equals("Orange")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.icon_bg_prize_orange);
        } else if(card.color.equals("Red")) {
            drawable = ContextCompat.getDrawable(this, R.drawable.icon_bg_prize_red);
        }
        backgroundWin.setImageDrawable(drawable);
    }

    /**
     * The toast is skipped while finishing, and for good once any broadcast has set stampReceived.
     */
    private void showStampToast() {
        if(!isFinishing() && !stampReceived) {
            Toast.makeText(DetailActivity.this, R.string.stamp_ok, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles one accepted scan: it moves the ring and plays a sound, then sends the transaction
     * when a network is available or writes it to the local database. It does nothing unless
     * onStampResult has set pendingStamp.
     */
    private void processStamp() {
        if (pendingStamp && !isFinishing()) {
            // A scan on a full card starts a new one: the suono_svuota sound plays, the points go
            // back to 0 and addStamps(0) redraws the empty ring.
            if (card.pointsValue.intValue() == card.pointsMax.intValue()) {
                vibrator.vibrate(500);
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The music volume is saved before it is set to a fixed level; the sound
                // listener's restorer puts it back 6000 ms after playback starts.
                int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 60, 0);
                final MediaPlayer mp = MediaPlayer.create(this,R.raw.suono_svuota);
                mp.setOnPreparedListener(new EmptySoundListener(this, mp, audio, originalVolume));
                card.pointsValue = 0;
                addStamps(0);
            } else {
                // addStamps(1) changes pointsValue only when no animation is running, so the check
                // below reads whatever value addStamps left.
                addStamps(1);
                vibrator.vibrate(500);
                if (card.pointsValue.intValue() == card.pointsMax.intValue()) {
                    deadlineText.setVisibility(View.INVISIBLE);
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
                    final MediaPlayer mp = MediaPlayer.create(this,R.raw.suono_premio);
                    mp.setOnPreparedListener(new PrizeSoundListener(this, mp, audio, originalVolume));
                } else {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (audio != null) {
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
                    }
                    final MediaPlayer mp = MediaPlayer.create(this,R.raw.suono_timbro);
                    mp.setOnPreparedListener(new StampSoundListener(this, mp, audio, originalVolume));
                }
            }
            // A single transaction carries the user, beacon and card ids. When online it goes to
            // FetchConfigurationListTask, which runs with the user id, and its outcome returns
            // through the listener callbacks.
            List<StampTransaction> transactions = new ArrayList<>();

            StampTransaction t = new StampTransaction();
            t.setFkUserCustomer(user.getId());
            t.setFkBeacon(beaconId);
            t.setFkCard(card.cardId);
            transactions.add(t);

            if (AppUtils.isNetworkAvailable(this)) {
                FetchConfigurationListTask task = new FetchConfigurationListTask(this, user.getLoginToken(), transactions);
                task.execute(user.getId());
            } else if(card.pointsValue.intValue() != card.pointsMax.intValue()) {
                // offline: store the stamp locally so it can be synchronized later
                SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
                SQLiteDatabase toStore = dbHelper.getWritableDatabase(user.getSalt());
                // The list holds one transaction, so this body runs once.
                for (StampTransaction transaction : transactions) {
                    ContentValues values = new ContentValues();
                    values.put("fkUserCustomer", user.getId());
                    values.put("email", user.getEmail());
                    values.put("fkCard", transaction.getFkCard());
                    values.put("fkBeacon", transaction.getFkBeacon());
                    values.put("transactionTimestamp", new DateTime(new Date()).getValue());
                    values.put("toSync", 1);
                    toStore.insert("stamps", null, values);
                    ContentValues valuesSyn = new ContentValues();
                    valuesSyn.put("email", user.getEmail());
                    valuesSyn.put("tableName", "stamps");
                    Date date = new Date();
                    valuesSyn.put("lastModifyTimestamp", date.getTime());
                    Cursor existingData = db.query("synchronization", null,
                            "email = ? AND tableName = ?",
                            new String[]{user.getEmail(), "stamps"}, null, null, null);
                    if (existingData != null && existingData.getCount() > 0) {
                        toStore.update("synchronization", valuesSyn,
                                "email = ? AND tableName = ?",
                                new String[]{user.getEmail(), "stamps"});
                    } else {
                        toStore.insertWithOnConflict("synchronization", null, valuesSyn,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    existingData.close();
                    // The stamp_card row is found by stampCardId when one is known. Otherwise it
                    // is found by fkCard, grouped on fkCard and ordered by lastUpdateTimestamp
                    // descending, and the first row is used.
                    Cursor data = null;
                    if (stampCardId != null && stampCardId.longValue() != 0) {
                        data = db.query("stamp_card", null,
                                "stampCardId = ? AND email = ?",
                                new String[]{String.valueOf(stampCardId), user.getEmail()}, null, null, null);
                    } else {
                        data = db.query("stamp_card", null,
                                "fkCard = ? AND email = ?",
                                new String[]{String.valueOf(t.getFkCard()), user.getEmail()},
                                "fkCard", null, "lastUpdateTimestamp DESC");
                    }
                    if(data != null && data.getCount() > 0) {
                        data.moveToFirst();
                        int userStamps = data.getInt(data.getColumnIndex("userStamps"));
                        int stampNumber = data.getInt(data.getColumnIndex("stampNumber"));

                        // The local counter only grows while it is below the card's stampNumber;
                        // for example, userStamps 4 with stampNumber 10 becomes 5. Scanning then
                        // reopens after 2000 ms with the toast.
                        if (userStamps < stampNumber) {
                            ContentValues stampCardValues = new ContentValues();
                            stampCardValues.put("userStamps", userStamps + 1);
                            stampCardValues.put("lastUpdateTimestamp", new DateTime(new Date()).getValue());
                            long storeId = data.getLong(data.getColumnIndex("stampCardId"));
                            toStore.update("stamp_card", stampCardValues,
                                    "stampCardId = ? AND email = ?",
                                    new String[]{String.valueOf(storeId), user.getEmail()});
                            stampLibView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scanEnabled = true;
                                    showStampToast();
                                }
                            }, 2000);
                        } else {
                            // When the local stamp card is already at its stampNumber, the stamp
                            // is refused. The dialog asks for a connection, and the point
                            // addStamps added is taken back from card.pointsValue.
                            stampLibView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scanEnabled = true;
                                }
                            }, 2000);
                            new AlertDialog.Builder(DetailActivity.this)
                                    .setMessage(R.string.enable_internet)
                                    .setPositiveButton(R.string.ok, null).create().show();
                            card.pointsValue = card.pointsValue.intValue() - 1;
                        }
                    } else {
                        // With no local stamp_card row nothing else changes; only scanning
                        // reopens.
                        stampLibView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanEnabled = true;
                            }
                        }, 2000);
                    }
                    data.close();
                }
                db.close();
                toStore.close();
            } else {
                // A stamp that would complete the card is not stored offline: the dialog asks for
                // a connection and the added point is removed again.
                stampLibView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanEnabled = true;
                    }
                }, 2000);
                new AlertDialog.Builder(DetailActivity.this)
                        .setMessage(R.string.enable_internet)
                        .setPositiveButton(R.string.ok, null).create().show();
                card.pointsValue = card.pointsValue.intValue() - 1;
                // The ring goes back too, and the completion animation started by addStamps no
                // longer swaps in the win state.
                animationView.removeAllAnimatorListeners();
                animating = false;
                updatePieChart();
            }
        }
    }

    @Override
    public void onStampStart() {
        // Only logs; onStampResult does the work for each result.
        AppLog.logInfo(TAG, "onStampRequestMade");
    }

    /**
     * These start and cancel callbacks of the sync and save tasks need no change on this screen.
     */
    @Override
    public void onSyncStampsStarted() {

    }

    @Override
    public void onSyncStampsCancelled() {

    }

    @Override
    public void onSaveConfigurationStarted() {

    }

    @Override
    public void onSaveConfigurationCancelled() {

    }

    @Override
    public void onSaveConfigurationFinished() {

    }

    /**
     * Adds pointsToAdd to card.pointsValue, redraws the ring and plays animationView; while
     * animating is set it does nothing at all. A card below pointsMax - 1 before the call gets an
     * ordinary stamp, and any other card plays the completion sequence. For example, with
     * pointsMax 10, pointsValue 8 becomes 9 as an ordinary stamp, while 9 becomes 10 and ends in
     * the prize state. Callers pass 0 to redraw after setting pointsValue directly.
     */
    public void addStamps(int pointsToAdd) {
        if (animating) {
            return;
        }

        if (card.pointsValue.intValue() < card.pointsMax.intValue() - 1) {
            card.pointsValue = card.pointsValue.intValue() + pointsToAdd;
            animating = true;
            animationView.playAnimation();
            // The end of this play clears animating, so the next stamp can animate.
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            updatePieChart();
        } else {
            card.pointsValue = card.pointsValue.intValue() + pointsToAdd;
            animating = true;
            // The ring is redrawn before the animation so the last slot already shows as filled
            // while it plays.
            updatePieChart();
            animationView.playAnimation();

            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Every listener is removed first, so the end of the gift_win animation
                    // started below does not run this swap again.
                    animationView.removeAllAnimatorListeners();

                    // The same views are hidden here as in populateViews for a card opened full,
                    // so both paths end in the same prize layout.
                    detailImage.setVisibility(View.GONE);
                    chart.setVisibility(View.INVISIBLE);
                    detailImageShadow.setVisibility(View.GONE);
                    circleBlue.setVisibility(View.GONE);
                    circleRed.setVisibility(View.GONE);
                    circleOrange.setVisibility(View.GONE);
                    circleViolet.setVisibility(View.GONE);
                    circleWhite.setVisibility(View.GONE);
                    numberCircle.setVisibility(View.GONE);

                    animationView.setAnimation(R.raw.gift_win);
                    animationView.playAnimation();
                    setWinAnimation();
                    winAnimationView.playAnimation();
                    setWinBackground();
                    // The condition text fades out over 200 ms and stays hidden through
                    // fill-after; when the fade ends, the description with pointsMax scales in.
                    AlphaAnimation fadeOutPrizeTitleAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutPrizeTitleAnimation.setDuration(200);
                    fadeOutPrizeTitleAnimation.setFillAfter(true);
                    fadeOutPrizeTitleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            descrPoints.setText(String.format(getString(R.string.detail_description_label), card.pointsMax));
                            Animation fadeInPrizeLayoutAnimation = AnimationUtils.loadAnimation(DetailActivity.this, R.anim.scale_up);
                            descriptionLayout.startAnimation(fadeInPrizeLayoutAnimation);
                            descriptionLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    conditionText.startAnimation(fadeOutPrizeTitleAnimation);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

     @Override
     public void onGetCardsCancelled() {
        hideProgress();

     }

    @Override
    public void onGetCardsStarted() {
        // The progress indicator takes the card color; it is hidden again by the cancel callback
        // and by the card-list result.
        showProgress(card.color);
    }

    /**
     * Copies a card-list result into the local database and adds a stamp. It writes only when the
     * response code is 200 and the stamp card list is not empty. Whatever the result, scanning
     * reopens 2000 ms later.
     */
    @Override
    public void onResult(CardListResponse response) {
        hideProgress();
        if(response != null){
            if(response.getResponseCode() == 200 ) {
                SQLiteDatabase storeDB = dbHelper.getWritableDatabase(user.getSalt());
                SQLiteDatabase readDB = dbHelper.getReadableDatabase(user.getSalt());
                List<StampCard> stampCardList = response.getStampCardList();
                LoyaltyCard responseCard = new LoyaltyCard();
                StampCard stampCard = new StampCard();
                if (stampCardList != null && stampCardList.size() > 0) {
                    // Each card is upserted into "card": it is updated when a row with the map key
                    // exists and inserted otherwise. A missing deadline is stored as 0, and a
                    // missing lastModifyTimestamp as the current time.
                    Map<String, LoyaltyCard> cardMap = response.getCardList();
                    Iterator<String> iterator = cardMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        responseCard = cardMap.get(key);
                        Cursor card = readDB.query("card", null,
                                "cardid = ?",
                                new String[]{key}, null, null, null);
                        ContentValues values = new ContentValues();
                        values.put("cardid",
                                responseCard.getId());
                        values.put("email",
                                user.getEmail());
                        values.put("fkUser",
                                responseCard.getFkUser());
                        values.put("company",
                                responseCard.getCompany());
                        values.put("description",
                                responseCard.getDescription());
                        values.put("webUrl",
                                responseCard.getWebUrl());
                        values.put("stampNumber",
                                responseCard.getStampNumber());
                        values.put("phone",
                                responseCard.getPhone());
                        values.put("street",
                                responseCard.getStreet());
                        values.put("stampName",
                                responseCard.getStampName());
                        values.put("deadline",
                                (responseCard.getDeadline() != null) ? responseCard.getDeadline().getValue() : 0);
                        values.put("picture",
                                responseCard.getPicture());
                        values.put("pictureUrl",
                                responseCard.getPictureUrl());
                        values.put("latitude",
                                responseCard.getLatitude());
                        values.put("longitude",
                                responseCard.getLongitude());
                        values.put("color",
                                responseCard.getCardColor());
                        com.google.api.client.util.DateTime lastModifyTimestamp = responseCard.getLastModifyTimestamp();
                        if (lastModifyTimestamp == null) {
                            lastModifyTimestamp = new com.google.api.client.util.DateTime(new Date());
                        }
                        values.put("lastModifyTimestamp",
                                lastModifyTimestamp.getValue());
                        // A card with a beacon also upserts the "beacons" row keyed by mac and
                        // stores that mac as fkBeacons; onStampResult later reads it back as the
                        // beacon id.
                        String mac = responseCard.getFkBeacon();
                        if (mac != null) {
                            Cursor beacons = readDB.query("beacons", null,
                                    "mac = ?",
                                    new String[]{mac}, null, null, null);
                            ContentValues beaconsValues = new ContentValues();
                            beaconsValues.put("cardId", responseCard.getId());
                            beaconsValues.put("email", user.getEmail());
                            beaconsValues.put("fkOperator", responseCard.getFkUser());
                            beaconsValues.put("mac", mac);
                            if (beacons != null && beacons.getCount() > 0) {
                                beacons.moveToFirst();
                                storeDB.update(
                                        "beacons",
                                        beaconsValues,
                                        "mac = ?",
                                        new String[]{mac});
                            } else {
                                storeDB.insert("beacons", null, beaconsValues);
                            }
                            beacons.close();
                            values.put("fkBeacons", mac);
                        }
                        if (card != null && card.getCount() > 0) {
                            storeDB.update(
                                    "card",
                                    values,
                                    "cardid = ?",
                                    new String[]{String.valueOf(responseCard.getId())});
                        } else {
                            storeDB.insert("card", null, values);
                        }
                        card.close();
                    }
                    // The stamp cards are sorted by lastUpdateTimestamp in ascending order, with
                    // missing timestamps first. The loop below therefore leaves stampCard with the
                    // id of this card's most recently updated stamp card; for example, ids 5 at
                    // time 100 and 8 at time 200 leave 8.
                    Collections.sort(stampCardList, new Comparator<StampCard>() {
                        @Override
                        public int compare(StampCard o1, StampCard o2) {
                            if (o1.getLastUpdateTimestamp() == null && o2.getLastUpdateTimestamp() != null) {
                                return -1;
                            }
                            if (o1.getLastUpdateTimestamp() != null && o2.getLastUpdateTimestamp() == null) {
                                return 1;
                            }
                            if (o1.getLastUpdateTimestamp() == null && o2.getLastUpdateTimestamp() == null) {
                                return 0;
                            }
                            if (o1.getLastUpdateTimestamp().getValue() > o2.getLastUpdateTimestamp().getValue()) {
                                return 1;
                            }
                            if (o1.getLastUpdateTimestamp().getValue() < o2.getLastUpdateTimestamp().getValue()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    // Each stamp card is upserted into stamp_card keyed by stampCardId. completed
                    // is stored as the text "true" or "false", and the completion and last-update
                    // times only when present.
                    for(StampCard card : stampCardList){
                        if(card.getFkCard().longValue() == this.card.cardId.longValue()){
                            stampCard.setId(card.getId());
                        }
                        Cursor data = readDB.query("stamp_card", null,
                                "stampCardId = ?",
                                new String[]{String.valueOf(card.getId())}, null, null, null);
                        ContentValues values = new ContentValues();
                        values.put("stampCardId",
                                card.getId());
                        values.put("email",
                                user.getEmail());
                        values.put("fkUserMerchant",
                                card.getFkUserMerchant());
                        values.put("fkCard",
                                card.getFkCard());
                        values.put("stampNumber",
                                card.getStampNumber());
                        values.put("userStamps",
                                card.getUserStamps());
                        values.put("completed",
                                (card.getCompleted() != null && card.getCompleted()) ? "true" : "false");
                        values.put("deadline",
                                (card.getDeadline() != null) ? card.getDeadline().getValue() : 0);
                        if (card.getCompletionTimestamp() != null) {
                            values.put("completionTimestamp",
                                    card.getCompletionTimestamp().getValue());
                        }
                        if (card.getLastUpdateTimestamp() != null) {
                            values.put("lastUpdateTimestamp",
                                    card.getLastUpdateTimestamp().getValue());
                        }
                        if (data != null && data.getCount() > 0) {
                            storeDB.update(
                                    "stamp_card",
                                    values,
                                    "stampCardId = ?",
                                    new String[]{String.valueOf(card.getId())});
                        } else {
                            storeDB.insert("stamp_card", null, values);
                        }
                        data.close();
                    }
                    // beaconId is taken from responseCard, which after the card loop holds the
                    // last map entry iterated. stampCardId is set so the next matching scan stamps
                    // directly, and pendingStamp is cleared before addStamps(1) shows the stamp.
                    if (!isFinishing()) {
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        v.vibrate(500);
                        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (audio != null) {
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
                        }
                        final MediaPlayer mp = MediaPlayer.create(this,R.raw.suono_timbro);
                        mp.setOnPreparedListener(new SyncStampSoundListener(this, mp, audio, originalVolume));
                        beaconId = responseCard.getFkBeacon();
                        stampCardId = stampCard.getId();
                        pendingStamp = false;
                        addStamps(1);
                    }
                }
                readDB.close();
                storeDB.close();
            }
        }
        stampLibView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanEnabled = true;
            }
        }, 2000);
    }

    /**
     * Records one stamp locally once a 200 status has arrived. The branch follows card.pointsValue
     * as already updated on screen. Each branch inserts a stamps row with toSync 0 and then
     * updates the matching stamp_card row. StampReceiver and ReceiverDialogClickListener also call
     * it with a ResponseStatus they build with code 200. Scanning reopens 2000 ms later with the
     * toast.
     */
    @Override
    public void onResult(ResponseStatus response) {
        if(response != null) {
            if(response.getResponseCode() == 200 ) {
                // Points from 1 to pointsMax - 1 mark an ordinary stamp; with pointsMax 10,
                // pointsValue 3 lands here. userStamps grows by one only while it is below
                // stampNumber, and completed stays "false".
                if (card.pointsValue != 0 && card.pointsValue < card.pointsMax) {
                    SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
                    SQLiteDatabase toStore = dbHelper.getWritableDatabase(user.getSalt());
                    ContentValues values = new ContentValues();
                    values.put("fkUserCustomer", user.getId());
                    values.put("email", user.getEmail());
                    values.put("fkCard", card.cardId);
                    values.put("fkBeacon", beaconId);
                    values.put("transactionTimestamp", new DateTime(new Date()).getValue());
                    values.put("toSync", 0);
                    toStore.insert("stamps", null, values);
                    Cursor data = null;
                    if(stampCardId != null && stampCardId.longValue() != 0){
                        data = db.query("stamp_card", null,
                                "stampCardId = ? AND email = ?",
                                new String[]{String.valueOf(stampCardId), user.getEmail()}, null, null, null);
                    } else {
                        data = db.query("stamp_card", null,
                                "fkCard = ? AND email = ?",
                                new String[]{String.valueOf(card.cardId), user.getEmail()},
                                "fkCard", null, "lastUpdateTimestamp DESC");
                    }
                    if (data != null && data.getCount() > 0) {
                        data.moveToFirst();
                        int userStamps = data.getInt(data.getColumnIndex("userStamps"));
                        int stampNumber = data.getInt(data.getColumnIndex("stampNumber"));

                        if (userStamps < stampNumber) {
                            ContentValues stampCardValues = new ContentValues();
                            stampCardValues.put("userStamps", userStamps + 1);
                            stampCardValues.put("lastUpdateTimestamp", new DateTime(new Date()).getValue());
                            stampCardValues.put("completed", "false");
                            long storeId = data.getLong(data.getColumnIndex("stampCardId"));
                            toStore.update("stamp_card", stampCardValues,
                                    "stampCardId = ? AND email = ?",
                                    new String[]{String.valueOf(storeId), user.getEmail()});
                        }
                    }
                    data.close();
                    db.close();
                    toStore.close();
                } else if(card.pointsValue.intValue() == card.pointsMax.intValue()){
                    SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
                    SQLiteDatabase toStore = dbHelper.getWritableDatabase(user.getSalt());
                    ContentValues values = new ContentValues();
                    values.put("fkUserCustomer", user.getId());
                    values.put("email", user.getEmail());
                    values.put("fkCard", card.cardId);
                    values.put("fkBeacon", beaconId);
                    values.put("transactionTimestamp", new DateTime(new Date()).getValue());
                    values.put("toSync", 0);
                    toStore.insert("stamps", null, values);
                    Cursor data = null;
                    if(stampCardId != null && stampCardId.longValue() != 0){
                        data = db.query("stamp_card", null,
                                "stampCardId = ? AND email = ?",
                                new String[]{String.valueOf(stampCardId), user.getEmail()}, null, null, null);
                    } else {
                        data = db.query("stamp_card", null,
                                "fkCard = ? AND email = ?",
                                new String[]{String.valueOf(card.cardId), user.getEmail()},
                                "fkCard", null, "lastUpdateTimestamp DESC");
                    }
                    if (data != null && data.getCount() > 0) {
                        data.moveToFirst();
                        ContentValues stampCardValues = new ContentValues();
                        stampCardValues.put("userStamps", data.getInt(data.getColumnIndex("userStamps")) + 1);
                        stampCardValues.put("lastUpdateTimestamp", new DateTime(new Date()).getValue());
                        stampCardValues.put("completed", "false");
                        long storeId = data.getLong(data.getColumnIndex("stampCardId"));
                        toStore.update("stamp_card", stampCardValues,
                                "stampCardId = ? AND email = ?",
                                new String[]{String.valueOf(storeId), user.getEmail()});
                    }
                    data.close();
                    db.close();
                    toStore.close();
                } else {
                    SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
                    SQLiteDatabase toStore = dbHelper.getWritableDatabase(user.getSalt());
                    ContentValues values = new ContentValues();
                    values.put("fkUserCustomer", user.getId());
                    values.put("email", user.getEmail());
                    values.put("fkCard", card.cardId);
                    values.put("fkBeacon", beaconId);
                    values.put("transactionTimestamp", new DateTime(new Date()).getValue());
                    values.put("toSync", 0);
                    toStore.insert("stamps", null, values);
                    Cursor data = null;
                    if(stampCardId != null && stampCardId.longValue() != 0){
                        data = db.query("stamp_card", null,
                                "stampCardId = ? AND email = ?",
                                new String[]{String.valueOf(stampCardId), user.getEmail()}, null, null, null);
                    } else {
                        data = db.query("stamp_card", null,
                                "fkCard = ? AND email = ?",
                                new String[]{String.valueOf(card.cardId), user.getEmail()}, "fkCard", null, "lastUpdateTimestamp DESC");
                    }
                    if (data != null && data.getCount() > 0) {
                        data.moveToFirst();
                        ContentValues stampCardValues = new ContentValues();
                        stampCardValues.put("userStamps", 0);
                        stampCardValues.put("lastUpdateTimestamp", new DateTime(new Date()).getValue());
                        stampCardValues.put("completed", "true");
                        long storeId = data.getLong(data.getColumnIndex("stampCardId"));
                        toStore.update("stamp_card", stampCardValues,
                                "stampCardId = ? AND email = ?",
                                new String[]{String.valueOf(storeId), user.getEmail()});
                    }
                    data.close();
                    db.close();
                    toStore.close();
                    ActivityNavigator.openDetail(this, card, true, false);
                }
            }
        }
        stampLibView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanEnabled = true;
                showStampToast();
            }
        }, 2000);
    }

    /**
     * Deletes the user's login and advertising_badge rows, sets the launcher badge to 0 and
     * cancels all notifications. It then clears the cache, logs out of the Facebook LoginManager
     * and opens the splash. Without a cached profile, only these last three steps run.
     */
    public void logout() {
        UserProfile profile = (UserProfile) AppStore.getInstance().getCache().get("user");
        if (profile != null) {
            SQLiteDatabase storeDB = dbHelper.getWritableDatabase(profile.getSalt());
            String selection = "email = ?";
            String[] selectionArgs = {profile.getEmail()};
            storeDB.delete("login", selection, selectionArgs);
            selection = "email = ?";
            selectionArgs = new String[]{profile.getEmail()};
            storeDB.delete("advertising_badge", selection, selectionArgs);
            ShortcutBadger.applyCount(this, 0);
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
            storeDB.close();
        }
        AppStore.getInstance().getCache().clear();
        LoginManager.getInstance().logOut();
        ActivityNavigator.openSplash(this, true);
    }

    /**
     * Checks a stamp-view result against the beacon's stored configuration. Only a result with
     * distances that arrives while scanEnabled is set gets through. The flag is cleared at once,
     * so later results are ignored until some path sets it again.
     */
    @Override
    public void onStampResult(StampResult stampResult) {
        if(stampResult != null && stampResult.distancePointPoint != null && scanEnabled) {
            scanEnabled = false;
            SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
            Cursor card = db.query("card", null,
                    "cardid = ?",
                    new String[]{String.valueOf(this.card.cardId)}, null, null, null);

            if (card != null && card.getCount() > 0) {

                card.moveToFirst();
                // The card row's fkBeacons names the beacon; its stamp_configuration row holds the
                // reference distances in "trim", separated by ';'.
                String fkBeacons = card.getString(card.getColumnIndex("fkBeacons"));
                this.beaconId = fkBeacons;
                card.close();
                if (beaconId != null && !beaconId.isEmpty()) {
                    Cursor configuration = db.query("stamp_configuration", null,
                            "fkBeacon = ?",
                            new String[]{beaconId}, null, null, null);
                    if (configuration != null && configuration.getCount() > 0) {

                        configuration.moveToFirst();
                        String trim = configuration.getString(configuration.getColumnIndex("trim"));
                        String[] referenceDistances = trim.split(";");

                        // squared distance between the measured points and the configured ones
                        List<Double> distancePointPoint = stampResult.distancePointPoint;
                        double squaredError = 0;
                        // Every measured distance except the last is compared in order with its
                        // reference, and the sum of the squared differences must stay below 0.005.
                        // For example, measured 1.00, 2.03 and 0.70 against trim "1.01;2.00" gives
                        // 0.0001 + 0.0009 = 0.001, which is accepted.
                        for (int i = 0; i < distancePointPoint.size() - 1; i++) {
                            squaredError += (distancePointPoint.get(i) - Double.valueOf(referenceDistances[i]))
                                    * (distancePointPoint.get(i) - Double.valueOf(referenceDistances[i]));
                        }
                        AppLog.logInfo("MainActivity", "somma " + squaredError);
                        if (squaredError < 0.005) {
                            anomalyCount = 0;
                            // With a known stamp card the stamp is processed at once. Otherwise
                            // FetchConfigurationTask runs with the login token and the beacon, and
                            // scanning stays closed until its result.
                            if(stampCardId != null && stampCardId.longValue() != 0){
                                pendingStamp = true;
                                processStamp();
                            } else {
                                FetchConfigurationTask task = new FetchConfigurationTask(this, user.getLoginToken(), fkBeacons);
                                task.execute(user.getId());
                            }
                        } else {
                            // A rejected scan reopens scanning at once. After 20 rejections in a
                            // row, scanning is blocked behind a dialog that cannot be cancelled
                            // and whose OK logs out. ConfigurationSaveTask then reports the card
                            // id together with its fixed reason text.
                            scanEnabled = true;
                            anomalyCount++;
                            if(anomalyCount >= 20){
                                scanEnabled = false;
                                new AlertDialog.Builder(this)
                                        .setMessage(getString(R.string.anomaly_midara))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                scanEnabled = true;
                                                logout();
                                            }
                                        })
                                        .show();
                                ConfigurationSaveTask task = new ConfigurationSaveTask(this, user.getLoginToken(), this.card.cardId,"uso anomalo");
                                task.execute(user.getId());
                            }
                        }
                    }
                    configuration.close();
                } else {
                    // With no beacon on the card row, scanning reopens at once.
                    scanEnabled = true;
                }
            } else {
                // With no card row, scanning reopens at once.
                scanEnabled = true;
            }
            // The beacon path has already closed this cursor, so it is closed here only while
            // still open.
            if(card != null && !card.isClosed()){
                card.close();
            }
            db.close();
        }
    }

    @OnClick
    public void onBackButton() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it. From KitKat on,
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen's limits.
        setTheme(R.style.AppTheme_Translucent);
        setContentView(R.layout.activity_detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Binding must follow setContentView and come before populateViews, which uses the bound
        // views.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        card = (Card) intent.getSerializableExtra("card");
        // card must be in the intent; stampCardId starts from it and can later be replaced by a
        // card-list result.
        stampCardId = card.stampCardId;

        // populateViews reads the login token from this cached user, so the cache must hold "user"
        // before the activity opens.
        user = (UserProfile) AppStore.getInstance().getCache().get("user");
        dbHelper = new StampDbHelper(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        populateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always creates stampReceiver but registers it only when not finishing, so
        // unregistering here can fail.
        if (stampReceiver != null) {
            try {
                unregisterReceiver(stampReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers a fresh receiver for this one action, paired with the unregister
        // in onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorbevik.client.notification.onMessageReceived");
        stampReceiver = new StampReceiver();

        if (!isFinishing()) {
            // On Android 13 and later the receiver is registered as not exported; before, it takes
            // only senders holding the app's signature permission. Either way only broadcasts from
            // this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stampReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stampReceiver, intentFilter, "com.lorbevik.client.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    /**
     * Applies a points broadcast to the card on screen: "multiplier" points for the card id in
     * "card". It moves the ring and plays a sound, then records the points locally through
     * onResult, one call per point.
     */
    class StampReceiver extends BroadcastReceiver {

        /**
         * Lets the package-level listener classes, such as ReceiverDialogClickListener, reach the
         * activity and its card.
         */
        final DetailActivity activity = DetailActivity.this;

        private StampReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                String multiplier = extras.getString("multiplier");
                int pointsToAdd = Integer.parseInt(multiplier);

                String cardId = extras.getString("card");
                // This is set before the card id is compared, so a broadcast for another card also
                // silences the toast.
                stampReceived = true;

                if (card.cardId.longValue() == Long.parseLong(cardId)) {
                    // The count before this broadcast; the cap below needs it.
                    int pointsBefore = card.pointsValue;
                    if (!isFinishing()) {
                        // Exact completion: with pointsMax 10, pointsValue 7 and multiplier 3, the
                        // points are set to 9 so that addStamps(1) takes its completion branch and
                        // ends at 10.
                        if(card.pointsValue + pointsToAdd == card.pointsMax) {
                            deadlineText.setVisibility(View.INVISIBLE);
                            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
                            final MediaPlayer mp = MediaPlayer.create(DetailActivity.this,R.raw.suono_premio);
                            mp.setOnPreparedListener(new ReceiverPrizeSoundListener(this, mp, audio, originalVolume));
                            card.pointsValue = card.pointsMax.intValue() - 1;
                            addStamps(1);
                        } else if(pointsToAdd == 1 && (card.pointsValue + pointsToAdd) == (card.pointsMax + 1)) {
                            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 60, 0);
                            final MediaPlayer mp = MediaPlayer.create(DetailActivity.this,R.raw.suono_svuota);
                            mp.setOnPreparedListener(new ReceiverEmptySoundListener(this, mp, audio, originalVolume));
                            card.pointsValue = 0;
                            addStamps(0);
                        } else if(card.pointsValue + pointsToAdd >= card.pointsMax) {
                            deadlineText.setVisibility(View.INVISIBLE);
                            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
                            final MediaPlayer mp = MediaPlayer.create(DetailActivity.this,R.raw.suono_premio);
                            mp.setOnPreparedListener(new ReceiverCompleteSoundListener(this, mp, audio, originalVolume));
                            card.pointsValue = card.pointsMax.intValue();
                            addStamps(0);
                            new AlertDialog.Builder(DetailActivity.this)
                                    .setMessage(getString(R.string.card_complete_next))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new ReceiverDialogClickListener(this, pointsToAdd, audio, originalVolume))
                                    .show();
                        } else {
                            // Ordinary case: every point goes onto the card and addStamps redraws
                            // the ring.
                            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            int originalVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (audio != null) {
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
                            }
                            final MediaPlayer mp = MediaPlayer.create(DetailActivity.this,R.raw.suono_timbro);
                            mp.setOnPreparedListener(new ReceiverStampSoundListener(this, mp, audio, originalVolume));
                            addStamps(pointsToAdd);
                        }
                    }

                    // The points are capped to what the card could still take before this
                    // broadcast.
                    DetailActivity.this.pointsToAdd = pointsToAdd;

                    // In the overshoot example, pointsBefore 8 and pointsMax 10 cap 5 points to 2,
                    // leaving 3 for the dialog. For a full card, pointsBefore 10 with multiplier 3
                    // caps to 0, so nothing is recorded here and the dialog handles all 3.
                    if(pointsToAdd > 1){
                        if((pointsToAdd + pointsBefore) > DetailActivity.this.card.pointsMax.intValue()) {
                            DetailActivity.this.pointsToAdd = DetailActivity.this.card.pointsMax.intValue() - pointsBefore;
                        }
                    }
                    // onResult reads the already updated pointsValue, so every call takes the same
                    // branch; in the overshoot example both calls take the completed-card branch.
                    for (int i = 0; i < DetailActivity.this.pointsToAdd; i++) {
                        if (!isFinishing()) {
                            ResponseStatus responseStatus = new ResponseStatus();
                            responseStatus.setResponseCode(200L);
                            onResult(responseStatus);
                        }
                    }
                    // A single vibration follows the whole broadcast, after the points are
                    // recorded.
                    vibrator.vibrate(500);
                }
            } catch (Exception e) {
            }
        }
    }

}
