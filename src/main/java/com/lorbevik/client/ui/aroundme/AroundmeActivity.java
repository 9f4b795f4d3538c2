/*
 * Shows merchants near the user as a paged list and as clustered map markers, and opens a card's
 * detail with the user's stamp progress read from an encrypted local database. onCreate checks the
 * network, then the permission and the GPS switch, and then asks the fused location client for one
 * location. That location goes to the presenter, which calls back into showCards. showCards
 * appends to the shared cards list and the adapter, and adds markers once onMapReady has built the
 * cluster manager. The map can load before or after the first page, so both showCards and
 * onMapReady add markers, each guarded by state the other sets. While the screen is resumed, a
 * broadcast receiver plays a bundled sound and opens the card screen.
 */
package com.lorbevik.client.ui.aroundme;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.transition.ChangeBounds;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.UserProfile;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.api.client.util.DateTime;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.lorbevik.client.AppStore;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.CardDetails;
import com.lorbevik.client.db.StampDbHelper;
import com.lorbevik.client.location.LocationFinder;
import com.lorbevik.client.navigation.ActivityNavigator;
import com.lorbevik.client.session.UserSession;
import com.lorbevik.client.ui.aroundme.list.PoiAdapter;
import com.lorbevik.client.ui.aroundme.map.PoiClusterItem;
import com.lorbevik.client.ui.aroundme.map.PoiClusterRenderer;
import com.lorbevik.client.ui.base.BaseActivity;
import com.lorbevik.client.utils.AppLog;
import com.lorbevik.client.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Receives its own cluster callbacks: setupClusterManager registers this activity for all four of
 * them, and the map forwards marker, info-window and camera-idle events to the cluster manager.
 */
public class AroundmeActivity extends BaseActivity implements AroundmeView, OnMapReadyCallback, ClusterManager.OnClusterClickListener<PoiClusterItem>, ClusterManager.OnClusterInfoWindowClickListener<PoiClusterItem>, ClusterManager.OnClusterItemClickListener<PoiClusterItem>, ClusterManager.OnClusterItemInfoWindowClickListener<PoiClusterItem> {

    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.buttons_layout)
    ViewGroup buttonsLayout;
    @BindView(R.id.header)
    View headerView;
    @BindView(R.id.header_icon)
    ImageView headerIcon;
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.header_shadow)
    View headerShadow;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.left_text)
    TextView leftText;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.empty_text)
    TextView emptyText;
    @BindView(R.id.qrcode_image)
    ImageView qrcodeImage;
    @BindView(R.id.retry)
    Button retryButton;
    @BindView(R.id.map_button)
    Button mapButton;
    @BindView(R.id.list_button)
    Button listButton;
    @BindView(R.id.geo_disabled_layout)
    ViewGroup geoDisabledLayout;
    private PoiAdapter adapter;
    private AroundmePresenter presenter;
    private LinearLayoutManager layoutManager;
    /**
     * Every card received so far across all pages, in arrival order. List click positions index
     * into it, so it must grow in step with the adapter, and onMapReady replays it onto the map.
     */
    private List<CardDetails> cards;
    /**
     * Most recent location from the location callback. It is null until one arrives, and retry
     * passes it to the presenter as it is.
     */
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private ClusterManager<PoiClusterItem> clusterManager;
    private UserProfile user;
    private StampDbHelper dbHelper;
    private final String TAG = AroundmeActivity.class.getName();
    /**
     * Recreated in each onResume and unregistered in onPause, so it is live only while the screen
     * is resumed.
     */
    private AroundmeActivity.NotificationReceiver receiver;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Runs on every scroll event, whatever the dx or dy. Whether a page is fetched is left
            // to the presenter, which is handed the layout manager.
            presenter.loadNextPage(layoutManager);
        }
    };


    /**
     * True only when the GPS provider is switched on; network-based location alone does not count.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * From API level M on, a missing fine-location permission makes this return without showing
     * anything, and the request posted from onCreate, with its result in
     * onRequestPermissionsResult, takes over. Below M, only the GPS switch decides between showing
     * the disabled-location panel and starting updates.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        if (!isGpsEnabled()) {
            geoDisabledLayout.setVisibility(View.VISIBLE);
        } else {
            startLocationUpdates();
        }
    }

    // Outline of the whole map, used as the outer ring of the shading polygon
    private static List<LatLng> createWorldBounds() {
        return new ArrayList<LatLng>() {{
            add(new LatLng(89.99f, -179.99f));
            add(new LatLng(0f, -179.99f));
            add(new LatLng(-89.99f, -179.99f));
            add(new LatLng(-89.99f, 0f));
            add(new LatLng(-89.99f, 179.99f));
            add(new LatLng(0f, 179.99f));
            add(new LatLng(89.99f, 179.99f));
            add(new LatLng(89.99f, 0f));
            add(new LatLng(89.99f, -179.99f));
        }};
    }

    /**
     * Must run after ButterKnife.bind, since it uses the bound list and QR image. The adapter
     * starts empty and with lastLocation, which is still null here; showCards later supplies both
     * the items and the location.
     */
    private void setupList() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        cards = new ArrayList<>();
        adapter = new PoiAdapter(new ArrayList<>(), lastLocation, this);
        list.setAdapter(adapter);
        list.addOnScrollListener(scrollListener);

        // The QR code encodes the cached user's login token in the given color on white. With no
        // cached user, the image keeps whatever the layout gives it.
        UserProfile cachedUser = (UserProfile) AppStore.getInstance().getCache().get("user");
        if (cachedUser != null)
            qrcodeImage.setImageBitmap(AppUtils.generateQrCode(cachedUser.getLoginToken(), Color.parseColor("#5E99E7"), Color.WHITE));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AroundmeActivity.class);
    }

    /**
     * The callers check the permission first (checkLocationPermission, and the grant branch of
     * onRequestPermissionsResult), hence the lint suppression.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        showProgress("Light-blue");
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Start time of the request, captured by the callback to measure its 30000 ms window.
        long locationTimestamp = System.currentTimeMillis();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Whether or not this check passes, the next statement removes the same callback.
                // Only the first result is used, even if it is late or carries no location.
                if (locationResult.getLastLocation() != null && (System.currentTimeMillis() <= locationTimestamp + 30000)) {
                    locationClient.removeLocationUpdates(locationCallback);
                }
                locationClient.removeLocationUpdates(this);
                // lastLocation can become null here if the result held no location; it is stored
                // and passed on unchanged.
                lastLocation = locationResult.getLastLocation();
                presenter.loadNearby(lastLocation);
            }
        };

        // Because the callback removes itself on the first result, the 100 ms interval mainly
        // governs how soon that first high-accuracy location is delivered.
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(100);
        mLocationRequest.setInterval(100);
        // Results are delivered on the main looper, so the callback can touch the presenter and
        // the fields directly.
        locationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * The header is sized from the container, which has a real width and height only after layout.
     * That is why a one-shot global layout listener is used, removing itself on its first call.
     */
    private void setupHeader() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
                        // The header is twice the container width. With a 1080 px wide, 1400 px
                        // tall container and a 300 px header, the width is 2160 and Y = 1400 / 3.5
                        // − 300 = 100, so the header's bottom edge sits at two sevenths of the
                        // height.
                        headerParams.width = container.getWidth() * 2;
                        headerView.setLayoutParams(headerParams);
                        headerView.setY(((float) ((container.getHeight() / 3.5) - headerView.getHeight())));
                        ViewGroup.LayoutParams shadowParams = headerShadow.getLayoutParams();
                        shadowParams.width = container.getWidth() * 2;
                        headerShadow.setLayoutParams(shadowParams);
                        // The shadow uses the same formula plus 15 px, so its bottom edge ends 15
                        // px below the header's; a 300 px shadow in the same container gets Y =
                        // 115.
                        headerShadow.setY(((float) ((container.getHeight() / 3.5) - headerShadow.getHeight())) + 15);
                    }
                }
        );
        headerIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.home_intorno_a_me));
        headerTitle.setText(getString(R.string.home_aroundme_button));
        leftText.setText(getString(R.string.home_mycards_button));
        rightText.setText(getString(R.string.home_promotions_button));
    }

    /**
     * Needs googleMap, so it is called only from onMapReady. The map's camera-idle, marker-click
     * and info-window-click listeners are set to the cluster manager, which then calls the four
     * listeners registered on it.
     */
    private void setupClusterManager() {
        clusterManager = new ClusterManager<>(this, googleMap);
        clusterManager.setRenderer(new PoiClusterRenderer(this, googleMap, clusterManager));
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    // Shifts an item sharing a position with an earlier one slightly east, so every marker stays visible
    private void addUniquePosition(PoiClusterItem poiClusterItem, ArrayList<LatLng> positions) {
        if (!positions.contains(poiClusterItem.getPosition())) {
            positions.add(poiClusterItem.getPosition());
        } else {
            // The item's position is changed in place. Example: three cards at (45.0, 9.0). The
            // first keeps it and the second moves to 9.00006. The third also moves to 9.00006,
            // finds it taken, and recurses to 9.00012. Matching uses LatLng equality, so only
            // exact duplicates are shifted.
            poiClusterItem.setPosition(new LatLng(poiClusterItem.getPosition().latitude, poiClusterItem.getPosition().longitude + .00006));
            addUniquePosition(poiClusterItem, positions);
        }
    }

    /**
     * Reports only whether an active network exists and is connected, not whether any server is
     * reachable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Network is present and connected
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Set by startLocationUpdates and read inside its own callback to stop updates.
     */
    private LocationCallback locationCallback;

    /**
     * Builds a detail model from the marker's point of interest. It then replaces pointsMax and
     * adds progress and a deadline from the newest local record for that card and the cached
     * user's email.
     */
    @Override
    public boolean onClusterItemClick(PoiClusterItem item) {
        AppLog.logInfo(TAG, "onClusterItemClick");
        com.lorbevik.client.data.model.Card cardModel = new com.lorbevik.client.data.model.Card();
        cardModel.cardId = item.getPoi().id;
        cardModel.title = item.getPoi().title;
        cardModel.image = item.getPoi().image;
        cardModel.address = item.getPoi().address;
        cardModel.color = item.getPoi().color;
        cardModel.telephone = item.getPoi().telephone;
        cardModel.pointsMax = item.getPoi().points;
        cardModel.footer = item.getPoi().description;

        // The database is opened with the cached user's salt as its password, and is closed
        // together with the cursor before navigating.
        SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
        // Ordering by lastUpdateTimestamp DESC puts the most recent row for the card first. Only
        // that first row is read.
        Cursor c = db.query("stamp_card", null, "fkCard = ? AND email = ?", new String[] {String.valueOf(cardModel.cardId), user.getEmail()}, null, null, "lastUpdateTimestamp DESC");
        // No row for this card and user means no stamps yet. pointsValue is 0, pointsMax stays the
        // card's own points, and deadline is left unset.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            cardModel.pointsMax = c.getInt(c.getColumnIndex("stampNumber"));
            cardModel.pointsValue = c.getInt(c.getColumnIndex("userStamps"));

            long deadline = c.getLong(c.getColumnIndex("deadline"));

            // A deadline of 0 or less means none, and it becomes an empty string.
            if (deadline > 0) {
                DateTime dateTime = new DateTime(deadline);
                Date endDate = new Date(dateTime.getValue());
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                Date date = new Date();
                try {
                    // Formatting to day/month/year and parsing back drops the time of day, so the
                    // dates are compared by calendar day in the default time zone. A deadline at
                    // 18:00 checked at 09:00 the same day gives equal dates, so before() is false
                    // and the still-open message with the formatted date is chosen. Only a
                    // deadline on an earlier day selects the expired message.
                    Date currentDate = formatter.parse(formatter.format(date));
                    Date deadline_date = formatter.parse(formatter.format(endDate));

                    if (deadline_date.before(currentDate)) {
                        cardModel.deadline = "Il termine per la raccolta precedente è scaduto, iniziane una nuova!";
                    } else {
                        cardModel.deadline = "Termine per completare la raccolta: " + formatter.format(endDate);
                    }
                } catch (ParseException e) {
                    // On a parse failure the stack trace is printed and deadline stays unset.
                    e.printStackTrace();
                }
            } else {
                cardModel.deadline = "";
            }
        } else {
            cardModel.pointsValue = 0; // No data about card
        }
        c.close();
        db.close();
        ActivityNavigator.openDetail(AroundmeActivity.this, cardModel, false, true);


        // Returning false leaves the click unconsumed, so the map's default marker handling also
        // runs after the detail screen is opened.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(PoiClusterItem item) {
        AppLog.logInfo(TAG, "onClusterItemInfoWindowClick");
    }

    @Override
    public void showCards(List<CardDetails> cards) {
        retryButton.setVisibility(View.GONE);
        geoDisabledLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.VISIBLE);
        // A null or empty page shows the no-merchants text and adds nothing.
        if (cards != null && cards.size() > 0) {
            this.cards.addAll(cards);
            emptyText.setVisibility(View.GONE);
            adapter.setLocation(lastLocation);
            // The listener is replaced with an equivalent one on every non-empty page. The
            // positions it receives index into this.cards, which matches the adapter only while
            // both are appended in the same order.
            adapter.setOnPoiClickListener(new PoiAdapter.OnPoiClickListener() {
                @Override
                public void onPoiClick(int position) {
                    com.lorbevik.client.data.model.Card cardModel = new com.lorbevik.client.data.model.Card();
                    cardModel.cardId = AroundmeActivity.this.cards.get(position).id;
                    cardModel.title = AroundmeActivity.this.cards.get(position).title;
                    cardModel.image = AroundmeActivity.this.cards.get(position).image;
                    cardModel.address = AroundmeActivity.this.cards.get(position).address;
                    cardModel.color = AroundmeActivity.this.cards.get(position).color;
                    cardModel.telephone = AroundmeActivity.this.cards.get(position).telephone;
                    cardModel.pointsMax = AroundmeActivity.this.cards.get(position).points;
                    cardModel.footer = AroundmeActivity.this.cards.get(position).description;

                    // Same lookup as in onClusterItemClick: the newest stamp_card row for this
                    // card and email. No row leaves pointsValue at 0 and deadline unset.
                    SQLiteDatabase db = dbHelper.getReadableDatabase(user.getSalt());
                    Cursor c = db.query("stamp_card", null, "fkCard = ? AND email = ?", new String[] {String.valueOf(cardModel.cardId), user.getEmail()}, null, null, "lastUpdateTimestamp DESC");
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        cardModel.pointsMax = c.getInt(c.getColumnIndex("stampNumber"));
                        cardModel.pointsValue = c.getInt(c.getColumnIndex("userStamps"));

                        long deadline = c.getLong(c.getColumnIndex("deadline"));

                        if (deadline > 0) {
                            DateTime dateTime = new DateTime(deadline);
                            Date endDate = new Date(dateTime.getValue());
                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                            Date date = new Date();
                            try {
                                // As in onClusterItemClick, dates are compared by calendar day, so
                                // a deadline later today still counts as open.
                                Date currentDate = formatter.parse(formatter.format(date));
                                Date deadline_date = formatter.parse(formatter.format(endDate));

                                if (deadline_date.before(currentDate)) {
                                    cardModel.deadline = "Il termine per la raccolta precedente è scaduto, iniziane una nuova!";
                                } else {
                                    cardModel.deadline = "Termine per completare la raccolta: " + formatter.format(endDate);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            cardModel.deadline = "";
                        }
                    } else {
                        cardModel.pointsValue = 0; // No data about card
                    }
                    c.close();
                    db.close();
                    ActivityNavigator.openDetail(AroundmeActivity.this, cardModel, false, true);
                }
            });

            // Inserting at the current item count appends, which keeps adapter positions aligned
            // with this.cards.
            for (CardDetails card : cards)
                adapter.addItem(card, layoutManager.getItemCount());

            // Before the map is ready these are skipped, and onMapReady later adds everything in
            // this.cards, this page included. Either way each card reaches the map once.
            if (clusterManager != null && googleMap != null) {
                // A fresh list per page, so duplicate positions are spread only against other
                // cards of the same page.
                ArrayList<LatLng> positions = new ArrayList<>();
                for (CardDetails card : cards) {
                    PoiClusterItem clusterItem = new PoiClusterItem(card);
                    if (card.points == 1) {
                        AppLog.logInfo(TAG, "one stamp " + card.title);
                    }
                    addUniquePosition(clusterItem, positions);
                    clusterManager.addItem(clusterItem);
                }
                // cluster() recomputes the clusters after the items are added, so the new markers
                // appear without waiting for the camera to move.
                clusterManager.cluster();
            }
        } else {
            emptyText.setText(getString(R.string.no_merchants));
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyState() {
        // Only reveals retry; the empty text and the other views keep their state.
        retryButton.setVisibility(View.VISIBLE);
    }

    @OnClick
    public void onActiveButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                        1);
            } else startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @OnClick
    public void onBackButton() {
        super.onBackPressed();
    }

    @Override
    public boolean onClusterClick(Cluster<PoiClusterItem> cluster) {
        // Create the builder to collect all essential cluster items for the bounds.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();

        try {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<PoiClusterItem> cluster) {
        AppLog.logInfo(TAG, "onClusterInfoWindowClick");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "oncreate " + System.currentTimeMillis());

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(400);
        getWindow()
                .setSharedElementEnterTransition(changeBounds);

        setTheme(R.style.AppTheme_Translucent);
        setContentView(R.layout.activity_aroundme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        ButterKnife.bind(this);

        presenter = new AroundmePresenter(this);

        setupHeader();

        setupList();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it after a short delay

                final Handler handler = new Handler();
                // The permission request is posted 1000 ms later on the main thread, and its
                // result arrives in onRequestPermissionsResult with request code 1.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(AroundmeActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                1);
                    }
                }, 1000);
            }
        }

        user = (UserProfile) AppStore.getInstance().getCache().get("user");
        dbHelper = new StampDbHelper(this);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, after the map loads. Until then clusterManager is null, and cards
        // shown before that are placed on the map there.
        mapFragment.getMapAsync(this);
        // The map starts hidden so the list is the default view; onMapButton shows it.
        mapFragment.getView().setVisibility(View.INVISIBLE);

        Log.d(TAG, "checkgeo " + System.currentTimeMillis());

        // Offline, no location is requested. The progress is hidden, an error snackbar and the
        // retry button are shown, and lastLocation stays null, so a later retry asks the presenter
        // for nearby cards with a null location.
        if (!isNetworkAvailable()) {
            hideProgress();
            showSnackbar(getString(R.string.general_connecterror_label));
            showEmptyState();
        } else {
            checkLocationPermission();
        }

    }

    @OnClick
    public void onLeftText() {
        // Opens the card screen, passing true on to ActivityNavigator as it is.
        ActivityNavigator.openCard(this, true);
    }

    @OnClick
    public void onListButton() {
        AppLog.logInfo("ACTION", "List tapped");
        // onListButton and onMapButton swap which of the list and map is visible, and swap the two
        // buttons' text colors and backgrounds. INVISIBLE rather than GONE keeps the hidden view's
        // space in the layout.
        list.setVisibility(View.VISIBLE);
        mapFragment.getView().setVisibility(View.INVISIBLE);
        mapButton.setTextColor(getResources().getColor(R.color.grey2));
        mapButton.setBackgroundResource(R.drawable.roundend_grey);
        listButton.setTextColor(getResources().getColor(R.color.blue));
        listButton.setBackgroundResource(R.drawable.roundend_light_blu);
    }

    @OnClick
    public void onMapButton() {
        AppLog.logInfo("ACTION", "Map tapped");
        list.setVisibility(View.INVISIBLE);
        mapFragment.getView().setVisibility(View.VISIBLE);
        listButton.setTextColor(getResources().getColor(R.color.grey2));
        listButton.setBackgroundResource(R.drawable.roundend_grey);
        mapButton.setTextColor(getResources().getColor(R.color.blue));
        mapButton.setBackgroundResource(R.drawable.roundend_light_blu);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        setupClusterManager();
        // Cards shown before the map loaded are placed on it now.
        ArrayList<LatLng> positions = new ArrayList<>();
        for (CardDetails card : cards) {
            PoiClusterItem clusterItem = new PoiClusterItem(card);
            addUniquePosition(clusterItem, positions);
            clusterManager.addItem(clusterItem);
        }
        clusterManager.cluster();

        // A separate one-off location lookup that only moves the camera, enables the my-location
        // layer and shades everything outside the user's surroundings. It runs only if fine or
        // coarse location is already granted.
        LocationFinder locationFinder = LocationFinder.getInstance();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationFinder.requestLocation(AroundmeActivity.this, new LocationFinder.LocationResultListener() {
                @Override
                public void onLocationResult(final Location location) {
                    if (AroundmeActivity.this != null && !AroundmeActivity.this.isFinishing()) {
                        // Map work is posted to the UI thread with runOnUiThread, and is skipped
                        // once the activity is finishing or the location is null.
                        AroundmeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (location != null) {
                                    if (googleMap != null) {
                                        // Two animations in a row: zoom 13 on the location, then a
                                        // camera position on the same point at zoom 17.
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));

                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                                                .zoom(17)                   // Sets the zoom
                                                .build();                   // Creates a CameraPosition from the builder

                                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (ContextCompat.checkSelfPermission(AroundmeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                googleMap.setMyLocationEnabled(true);
                                            } else if (ContextCompat.checkSelfPermission(AroundmeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                googleMap.setMyLocationEnabled(true);
                                            }
                                        } else {
                                            googleMap.setMyLocationEnabled(true);
                                        }

                                        // Shades the whole world except a square around the current location
                                        ArrayList<LatLng> hole = new ArrayList<LatLng>() {
                                            {
                                                // The hole spans 0.30 degrees of latitude and 0.39
                                                // of longitude each way. At (45.0, 9.0) its corners
                                                // run from 44.70 to 45.30 and from 8.61 to 9.39.
                                                add(new LatLng(location.getLatitude() - 0.30, location.getLongitude() - 0.39));
                                                add(new LatLng(location.getLatitude() - 0.30, location.getLongitude() + 0.39));
                                                add(new LatLng(location.getLatitude() + 0.30, location.getLongitude() + 0.39));
                                                add(new LatLng(location.getLatitude() + 0.30, location.getLongitude() - 0.39));
                                            }
                                        };
                                        // Fill and stroke share one color and the stroke width is
                                        // 0, so the shading has no visible outline.
                                        googleMap.addPolygon(new PolygonOptions()
                                                .addAll(createWorldBounds())
                                                .addHole(hole)
                                                .fillColor(getResources().getColor(R.color.map_square))
                                                .strokeColor(getResources().getColor(R.color.map_square))
                                                .strokeWidth(0));
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver created in onResume. An IllegalArgumentException, thrown when
        // it was never registered (for example because onResume saw the activity finishing), is
        // ignored.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // it wasn't registered, pass
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) { }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles both the delayed request from onCreate and the one from onActiveButton, which
        // both use code 1. A grant starts location updates directly, without the GPS check that
        // checkLocationPermission makes.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, start the location updates.
                    geoDisabledLayout.setVisibility(View.GONE);
                    startLocationUpdates();
                } else {
                    // Permission denied, show the location disabled layout.
                    geoDisabledLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorbevik.client.notification.onMessageReceived");
        receiver = new AroundmeActivity.NotificationReceiver();
        // A new receiver is created on every resume and paired with the unregister in onPause.
        // Only senders holding the app's signature permission reach it, as in the detail screen.
        if (!isFinishing()) {
            registerReceiver(receiver, intentFilter, "com.lorbevik.client.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * An inner class, so it can reach the activity's system services and use the activity as
     * context. Only onResume creates it, through the private constructor.
     */
    class NotificationReceiver extends BroadcastReceiver {
        private NotificationReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Saves the current music volume and sets it to 50. Once playback starts, the saved
            // value is restored 6000 ms later.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (audioManager != null)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 50, 0);
            // Plays the bundled sound; the player releases itself on completion.
            MediaPlayer mediaPlayer = MediaPlayer.create(AroundmeActivity.this, R.raw.suono_timbro);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (audioManager != null)
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                        }
                    }, 6000);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // Opens the card screen right away, without waiting for the sound.
            ActivityNavigator.openCard(AroundmeActivity.this, true);
        }
    }

    @OnClick
    public void onRetryButton() {
        // Hides retry and reloads nearby cards with lastLocation, which is null if no location was
        // ever received.
        retryButton.setVisibility(View.GONE);
        presenter.loadNearby(lastLocation);
    }

    @OnClick
    public void onRightText() {
        // Opens the promotions screen, passing true on to ActivityNavigator as it is.
        ActivityNavigator.openPromo(this, true);
    }
}
