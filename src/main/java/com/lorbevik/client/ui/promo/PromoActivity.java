/*
 * Runs the promotions screen. On creation it sets up a shared-element enter transition and a
 * translucent theme. It sizes the header once layout is known and prepares a vertical list. It
 * then deletes the user's advertising_badge rows and clears the launcher badge and notifications,
 * so opening this screen clears the new-message marker on the home screen. Each resume asks
 * PromoPresenter to sync. The presenter answers through showPromos or showRetryButton. The side
 * labels lead to the around-me and cards screens.
 */
package com.lorbevik.client.ui.promo;


import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.UserProfile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.ui.promo.adapter.PromoAdapter;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class PromoActivity extends BaseActivity implements PromoView {

    private PromoPresenter presenter;
    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.headerView)
    View headerView;
    @BindView(R.id.headerShadow)
    View headerShadow;
    @BindView(R.id.headerIcon)
    ImageView headerIcon;
    @BindView(R.id.headerTitle)
    TextView headerTitle;
    @BindView(R.id.leftText)
    TextView leftText;
    @BindView(R.id.rightText)
    TextView rightText;
    @BindView(R.id.list)
    RecyclerView list;

    @BindView(R.id.emptyText)
    TextView emptyText;
    @BindView(R.id.retryButton)
    Button retryButton;

    private PromoAdapter adapter;

    /**
     * Holds the last list shown; promo click positions index into it.
     */
    private List<Promo> promos;

    public static Intent createIntent(Context context) {
        return new Intent(context, PromoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 400 ms ChangeBounds animates the shared element passed in by the calling screen's
        // scene transition.
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(400);
        this.getWindow().setSharedElementEnterTransition(changeBounds);
        // The theme must be set before setContentView so the inflated layout uses it.
        setTheme(R.style.AppTheme_Translucent);
        setContentView(R.layout.activity_promo);

        // FLAG_LAYOUT_NO_LIMITS lets the window draw past the screen decorations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        ButterKnife.bind(this);

        // The presenter is created after binding because it reports back to this activity's views.
        presenter = new PromoPresenter(this);

        setupHeader();
        setupList();

        // Deleting these rows is what makes HomeActivity hide its marker on the next resume or
        // push.
        UserProfile user = (UserProfile) AppStore.getInstance().getCache().get("user");
        SQLiteOpenHelper dbHelper = new StampDbHelper(this);
        if (user != null){
            SQLiteDatabase db = dbHelper.getWritableDatabase(user.getSalt());

            db.delete("advertising_badge", "email = ?", new String[]{user.getEmail()});
            db.close();
        }
        // The badge and notifications are reset even when no profile is cached.
        ShortcutBadger.applyCount(this, 0);
        ((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.syncPromos();
    }

    /**
     * Posts all view work to the main thread so the presenter can call it from any thread. The
     * retry button is always hidden. A null or empty list shows the empty text and leaves the
     * adapter as it was. Otherwise a new adapter replaces the old one.
     */
    @Override
    public void showPromos(List<Promo> promos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PromoActivity.this.promos = promos;
                retryButton.setVisibility(View.GONE);
                if (PromoActivity.this.promos != null && PromoActivity.this.promos.size() > 0){
                    emptyText.setVisibility(View.GONE);
                    adapter = new PromoAdapter(PromoActivity.this.promos, PromoActivity.this);
                    // Already on the main thread, so this inner runOnUiThread runs at once, before
                    // the listener is attached.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            list.setAdapter(adapter);

                        }
                    });
                    adapter.setListener(new PromoAdapter.OnPromoClickListener() {
                        @Override
                        public void onPromoClick(int pos) {
                            // The position indexes the field, which holds the same list the
                            // adapter was built from.
                            ActivityNavigator.openMessage(PromoActivity.this, PromoActivity.this.promos.get(pos), false);
                        }
                    });
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only reveals the button; the list and empty text keep their current state.
     */
    @Override
    public void showRetryButton() {
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * The header and shadow sizes depend on the container, which has no size until first layout.
     * The listener waits for that layout and removes itself so it runs once. Both views are made
     * twice the container's width. The header's bottom sits at height/3.5: with a 700 px container
     * and a 100 px header, y = 200 - 100 = 100. The shadow sits 15 px lower.
     */
    private void setupHeader() {
        container.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
                        headerParams.width = 2 * container.getWidth();
                        headerView.setLayoutParams(headerParams);
                        headerView.setY((float) (container.getHeight() / 3.5 - headerView.getHeight()));

                        ViewGroup.LayoutParams headerShadowParams = headerShadow.getLayoutParams();
                        headerShadowParams.width = 2 * container.getWidth();
                        headerShadow.setLayoutParams(headerShadowParams);
                        headerShadow.setY((float)
                                (container.getHeight() / 3.5 - headerShadow.getHeight()) + 15);
                    }
                });

        headerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.home_promozioni));
        headerTitle.setText(getString(R.string.home_promotions_button));
        leftText.setText(getString(R.string.home_aroundme_button));
        rightText.setText(getString(R.string.home_mycards_button));
    }

    /**
     * A vertical linear layout manager must be set before an adapter arrives, or the RecyclerView
     * shows nothing.
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
    }

    @OnClick
    public void onBackButton() {
        // Calls the superclass back handling directly, leaving this screen.
        super.onBackPressed();
    }

    @OnClick
    public void onLeftText() {
        ActivityNavigator.openAroundMe(this, true);
    }

    @OnClick
    public void onRightText() {
        ActivityNavigator.openCard(this, true);
    }

    /**
     * Hides the button first so it cannot be tapped again while the sync runs.
     */
    @OnClick
    public void onRetryButton() {
        retryButton.setVisibility(View.GONE);
        presenter.syncPromos();
    }
}
