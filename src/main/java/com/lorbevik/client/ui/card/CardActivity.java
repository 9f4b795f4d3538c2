/*
 * Shows the user's cards as a vertical list under a wide header with links to promotions and
 * around-me. On each resume the activity asks CardPresenter to load again, and the presenter
 * answers through showCards or showEmptyState. Tapping a card reads its stamp progress from the
 * local database for the cached user, writes it onto the Card, and then opens the detail screen
 * with that card.
 */
package com.lorbevik.client.ui.card;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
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
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.ui.card.list.CardAdapter;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CardActivity extends BaseActivity implements CardView {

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
    private CardPresenter presenter;
    private CardAdapter adapter;
    /**
     * The list last passed to showCards; click positions index into it.
     */
    private List<Card> cards;
    /**
     * Profile taken from the cache: its salt opens the database and its email filters the stamp
     * rows.
     */
    private UserProfile user;
    private StampDbHelper databaseHelper;

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CardActivity.class);
    }

    private void setupViews() {
        // The listener removes itself on the first layout pass, so sizing runs once, when the
        // container has real dimensions. The header and its shadow become twice the container
        // width, and their bottoms sit at height / 3.5. For a height of 1400 that is 400, so a
        // 300px header gets Y 100; the shadow sits 15px lower.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                layoutParams.width = container.getWidth() * 2;
                headerView.setLayoutParams(layoutParams);
                headerView.setY((float) (container.getHeight() / 3.5 - headerView.getHeight()));

                layoutParams = headerShadow.getLayoutParams();
                layoutParams.width = container.getWidth() * 2;
                headerShadow.setLayoutParams(layoutParams);
                headerShadow.setY((float) (container.getHeight() / 3.5 - headerShadow.getHeight()) + 15);
            }
        });

        headerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.home_le_mie_tessere));
        headerTitle.setText(getString(R.string.home_mycards_button));
        leftText.setText(getString(R.string.home_promotions_button));
        rightText.setText(getString(R.string.home_aroundme_button));
    }

    @OnClick
    public void onBackButton() {
        super.onBackPressed();
    }

    @OnClick
    public void onLeftText() {
        ActivityNavigator.openPromo(this, true);
    }

    /**
     * Hides the button before retrying, so it reappears only if showEmptyState reports another
     * failure.
     */
    @OnClick
    public void onRetryButton() {
        retryButton.setVisibility(View.GONE);
        presenter.scheduleRetry();
    }

    @OnClick
    public void onRightText() {
        ActivityNavigator.openAroundMe(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared-element transition is set before the content, so the enter animation uses a
        // 400 ms bounds change.
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(400);
        getWindow().setSharedElementEnterTransition(transition);

        // The theme is applied before setContentView so the inflated views use it.
        setTheme(R.style.AppTheme_Translucent);
        setContentView(R.layout.activity_card);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Window window = getWindow();
            // Lets the layout extend under the status and navigation bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Binding needs the content view in place, and the presenter is created here so onResume
        // can call it.
        ButterKnife.bind(this);
        user = (UserProfile) AppStore.getInstance().getCache().get("user");
        databaseHelper = new StampDbHelper(this);

        presenter = new CardPresenter(this);
        setupViews();
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.scheduleRetry();
    }

    @Override
    public void showCards(List<Card> cards) {
        this.cards = cards;

        retryButton.setVisibility(View.GONE);

        // A null or empty list shows the no-data message instead; otherwise each call builds a new
        // adapter that replaces any earlier one.
        if (this.cards != null && this.cards.size() > 0) {
            emptyText.setVisibility(View.GONE);

            adapter = new CardAdapter(this.cards, this);
            // The adapter swap is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    list.setAdapter(adapter);
                }
            });
            adapter.setClickListener(new CardAdapter.OnCardClickListener() {
                @Override
                public void onCardClick(int position) {
                    // Retrieve card stamps
                    Card card = CardActivity.this.cards.get(position);
                    // The helper opens the database with the user's salt.
                    SQLiteDatabase db = databaseHelper.getReadableDatabase(user.getSalt());
                    String[] projection = null;

                    String sortOrder = "lastUpdateTimestamp DESC";

                    // Selects rows for this card and user email. Because WHERE fixes fkCard,
                    // grouping by it leaves at most one row.
                    Cursor cursor = db.query("stamp_card",   // The table to query
                            projection,             // The array of columns to return (pass null to get all)
                            "fkCard = ? AND email = ?",              // The columns for the WHERE clause
                            new String[]{String.valueOf(card.cardId), user.getEmail()},          // The values for the WHERE clause
                            "fkCard",                   // Group the rows by card
                            null,                   // don't filter by row groups
                            sortOrder               // The sort order
                    );

                    // With a row, stampNumber becomes pointsMax and userStamps becomes
                    // pointsValue. Without one, pointsValue is reset to 0 and pointsMax keeps its
                    // earlier value.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        card.pointsMax = cursor.getInt(cursor.getColumnIndex("stampNumber"));
                        card.pointsValue = cursor.getInt(cursor.getColumnIndex("userStamps"));
                    } else
                        card.pointsValue = 0;

                    cursor.close();
                    db.close();

                    // The same Card object, now holding the stamp counts, goes to the detail
                    // screen.
                    ActivityNavigator.openDetail(CardActivity.this, CardActivity.this.cards.get(position),
                            false, true);
                }
            });
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data_available);
        }
    }

    @Override
    public void showEmptyState(Boolean noData) {
        // true means there is nothing to show; false means loading failed, so the retry button is
        // offered instead.
        if (noData) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data_available);
        } else {
            retryButton.setVisibility(View.VISIBLE);
        }
    }
}
