/*
 * Binds point-of-interest cards into a RecyclerView list. Each row gets a logo loaded with
 * Picasso, a title, an address, a phone number, a distance from the current location, and colors
 * chosen from the card's color name. Row taps go to an OnPoiClickListener. Taps on the phone icon
 * or number open a dialog that leads to the dialer. The first bind measures its row after layout,
 * moves the background and container up by 24dp, cuts the row height by 34dp, and stores these
 * sizes in static fields that PoiViewHolder's constructor applies to every holder created later.
 */
package com.lorbevik.client.ui.aroundme.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.CardDetails;
import com.lorbevik.client.location.DensityUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter for the recycler view that displays the points of interest main data.
 */

public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.PoiViewHolder> {

    private List<CardDetails> items;
    /**
     * Geometry shared by all adapters and holders, in pixels from getY, getWidth and getHeight. It
     * is null until the first posted measurement in onBindViewHolder runs, and nothing here resets
     * it afterwards.
     */
    private static Integer backgroundWidth;
    private static Float backgroundY;
    private static Integer backgroundHeight;
    private static Float containerY;
    private static Integer containerWidth;
    private static Integer containerHeight;
    private static Integer itemHeight;
    /**
     * Receives row taps and must be set through setOnPoiClickListener before a row is tapped.
     */
    private OnPoiClickListener listener;
    private Context context;
    /**
     * May be null, in which case onBindViewHolder leaves the distance views untouched.
     */
    private Location location;

    /**
     * Interface used to get notified of the view click event.
     */
    public interface OnPoiClickListener {
        void onPoiClick(int position);
    }

    /**
     * Initialize a new {@link PoiAdapter} object.
     *
     * @param items    The list of {@link CardDetails} that contain the data to display.
     * @param location The current user location.
     * @param context  The Android context.
     */
    public PoiAdapter(List<CardDetails> items, Location location, Context context) {
        // The list is kept by reference, so addItem also inserts into the caller's list.
        this.items = items;
        this.context = context;
        this.location = location;
    }

    /**
     * Only the positive button acts: it sends ACTION_DIAL with a tel: URI, which opens the dialer
     * with the number filled in instead of placing the call.
     */
    private void dialNumber(String number) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(number)
                .setPositiveButton(R.string.list_call_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Method used to add a new item to the list.
     *
     * @param item     The item to add.
     * @param position The position where the item will be inserted in the list.
     */
    public void addItem(CardDetails item, int position) {
        insertItem(items, item, position);
    }

    /**
     * position must lie between 0 and the list size, or List.add throws before the adapter is
     * notified.
     */
    public <T> void insertItem(List<T> list, T obj, int position) {
        list.add(position, obj);
        notifyItemInserted(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(PoiViewHolder holder, final int position) {
        // position is the index at bind time, and the row click listener below captures it.
        final CardDetails item = items.get(position);

        final ImageView background = holder.root.findViewById(R.id.itemBackground);
        final ViewGroup container = holder.root.findViewById(R.id.itemContainer);
        final ImageView image = holder.root.findViewById(R.id.itemImage);

        // Logo
        Picasso.get()
                .load(item.image)
                .into(image);

        // Title
        final TextView title = holder.root.findViewById(R.id.itemTitle);
        title.setText(item.title);

        // Address
        final TextView address = holder.root.findViewById(R.id.itemAddress);
        address.setText(item.address);

        // Phone
        final ImageView phoneIcon = holder.root.findViewById(R.id.itemPhoneIcon);
        final TextView phoneText = holder.root.findViewById(R.id.itemPhoneText);
        phoneText.setText(item.telephone);

        // Position
        final TextView positionText = holder.root.findViewById(R.id.positionText);
        final TextView positionLabel = holder.root.findViewById(R.id.positionLabel);

        // distanceBetween writes the distance in meters into results[0]; the other slots take
        // bearings.
        float[] results = new float[3];
        if (location != null) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), item.lat, item.lng, results);
            // Above 1000 m the distance shows in kilometers with at most one decimal: 1530.4 m
            // gives 1.5304, which "#.#" prints as 1.5, while 2000 m prints as 2. Up to 1000 m it
            // shows whole meters, so 742.6 rounds to 743. A zero distance shows 0 m.
            if (results[0] > 0) {
                if (results[0] > 1000) {
                    double distance = results[0] / 1000;
                    positionText.setText(new DecimalFormat("#.#").format(distance));
                    positionLabel.setText("km");
                } else {
                    positionText.setText(Math.round(results[0]) + "");
                    positionLabel.setText("m");
                }
            } else {
                positionText.setText("0");
                positionLabel.setText("m");
            }
        }

        // Stays 0 when the name matches none of the four branches, and the background then keeps
        // its current drawable.
        int color = 0;

        Drawable backgroundDrawable = null;
        // item.color holds a color name. Matching is exact and case-sensitive.
        if (item.color.equals("Light-blue")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_light_blue);
            color = ContextCompat.getColor(context, R.color.blue);
        } else if (item.color.equals("Violet")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_violet);
            color = ContextCompat.getColor(context, R.color.violet);
        } else if (item.color.equals("Orange")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_orange);
            color = ContextCompat.getColor(context, R.color.orange);
        } else if (item.color.equals("Red")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_red);
            color = ContextCompat.getColor(context, R.color.red);
        }

        if (backgroundDrawable != null)
            background.setImageDrawable(backgroundDrawable);

        // Phone Icon
        phoneIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Update text color
        title.setTextColor(color);
        address.setTextColor(color);
        phoneText.setTextColor(color);

        // The icon and the number both open the same dial dialog for this item's telephone.
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(item.telephone);
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(item.telephone);
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPoiClick(position);
            }
        });

        // Measure the first laid out item once and share the adjusted sizes with all view holders
        if (backgroundY == null) {
            // post defers the work until after layout, so getY, getWidth and getHeight return real
            // values. This holder is adjusted here directly because its constructor ran before any
            // sizes were stored.
            background.post(new Runnable() {
                @Override
                public void run() {
                    backgroundY = background.getY() - DensityUtils.dpToPx(24f, context);
                    background.setY(backgroundY);
                    containerY = container.getY() - DensityUtils.dpToPx(24f, context);
                    container.setY(containerY);
                    backgroundWidth = background.getWidth();
                    backgroundHeight = background.getHeight();
                    containerWidth = container.getWidth();
                    containerHeight = container.getHeight();

                    // The measured height minus 34dp becomes the fixed height for rows created
                    // later.
                    ViewGroup.LayoutParams rootLayoutParams = holder.root.getLayoutParams();
                    itemHeight = (int) (holder.root.getHeight() - DensityUtils.dpToPx(34f, context));
                    rootLayoutParams.height = itemHeight;
                    holder.root.setLayoutParams(rootLayoutParams);

                    // Width and height are set to the measured pixel values, so every later holder
                    // gets the same explicit size.
                    ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                    containerLayoutParams.width = containerWidth;
                    containerLayoutParams.height = containerHeight;
                    container.setLayoutParams(containerLayoutParams);

                    ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
                    layoutParams.width = backgroundWidth;
                    layoutParams.height = backgroundHeight;
                    background.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching gives the root RecyclerView layout
        // params, which PoiViewHolder's constructor reads and changes.
        ViewGroup poiItem = (ViewGroup) LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.view_poi_item, viewGroup, false);
        return new PoiViewHolder(poiItem);
    }

    /**
     * Internal class used to cache the item view in memory.
     */
    public static class PoiViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root of the inflated item; child views are looked up from it on each bind.
         */
        public ViewGroup root;

        /**
         * Initialize a new {@link PoiViewHolder} object.
         *
         * @param v The view to set.
         */
        public PoiViewHolder(ViewGroup v) {
            super(v);
            root = v;

            // Only holders created after the first measurement get the shared geometry. The four
            // checked fields are set in the same runnable as the other three, so all seven are
            // non-null together.
            if (backgroundY != null && containerY != null && backgroundWidth != null && itemHeight != null) {
                final ImageView background = root.findViewById(R.id.itemBackground);
                final ViewGroup container = root.findViewById(R.id.itemContainer);

                background.setY(backgroundY);
                container.setY(containerY);

                ViewGroup.LayoutParams rootLayoutParams = root.getLayoutParams();
                rootLayoutParams.height = itemHeight;
                root.setLayoutParams(rootLayoutParams);

                ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                containerLayoutParams.width = containerWidth;
                containerLayoutParams.height = containerHeight;
                container.setLayoutParams(containerLayoutParams);

                ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
                layoutParams.width = backgroundWidth;
                layoutParams.height = backgroundHeight;
                background.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Updates the location used to compute the "distance from" data.
     *
     * @param location The updated location.
     */
    public void setLocation(Location location) {
        // Takes effect at the next bind; rows already on screen keep their old distance until they
        // are bound again.
        this.location = location;
    }

    /**
     * Callback that notify on the view event click.
     *
     * @param listener The listener to attach.
     */
    public void setOnPoiClickListener(OnPoiClickListener listener) {
        this.listener = listener;
    }
}
