/*
 * Binds each promo into an inflated row: it loads the promo image with Picasso, sets the title,
 * address and formatted date, and picks the background, date-badge and gift drawables and a text
 * color from the promo's color name. After the title has been laid out, a posted task lets the
 * address use one line if the title wraps and two lines otherwise. The first row bound by each
 * adapter is measured in a posted task. That task moves the background and container up by 24dp,
 * shrinks the row by 34dp and stores the resulting values in static fields. PromoViewHolder reads
 * those fields in its constructor, so holders created after that measurement start with the same
 * geometry without measuring again.
 */
package com.lorbevik.client.ui.promo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lorbevik.client.R;
import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.location.DensityUtils;
import com.lorbevik.client.utils.AppUtils;

import java.util.List;

/**
 * Adapter for promo rows. The layout offsets and sizes are measured on an adapter's first bound
 * row and kept in static fields, so that adapter's later rows reuse the same values.
 */
public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {
    /**
     * Used for drawables, colors and dp conversion, so it must be a themed context able to resolve
     * these resources.
     */
    private Context context;
    private List<Promo> promos;
    /**
     * All of these stay null until the first bound row has been laid out, and backgroundY again
     * for each new adapter. After that they hold pixel values that apply to every row.
     */
    private static Float backgroundY;
    private static Float containerY;
    private static Integer backgroundWidth;
    private static Integer backgroundHeight;
    private static Integer containerWidth;
    private static Integer containerHeight;
    private static Integer itemHeight;

    /**
     * Read only when a row is tapped, so setListener can be called after binding as long as it
     * happens before the first tap.
     */
    private OnPromoClickListener listener;

    public interface OnPromoClickListener {
        void onPromoClick(int position);
    }

    public PromoAdapter(List<Promo> promos, Context context) {
        this.promos = promos;
        this.context = context;
        // Measured again for each adapter, so a new screen width is taken up.
        backgroundY = null;
    }

    @Override
    public int getItemCount() {
        // Reads the list given to the constructor directly, so the adapter sees later changes to
        // that list.
        return promos.size();
    }

    @Override
    public void onBindViewHolder(final PromoViewHolder holder, final int position) {
        final Promo promo = promos.get(position);
        ViewGroup root = holder.root;
        final ImageView background = root.findViewById(R.id.itemBackground);
        final ViewGroup container = root.findViewById(R.id.itemContainer);
        ImageView image = root.findViewById(R.id.itemImage);
        Picasso.get().load(promo.image).into(image);

        final TextView title = root.findViewById(R.id.itemTitle);
        title.setText(promo.title);
        final TextView address = root.findViewById(R.id.itemAddress);
        address.setText(promo.address);
        // A TextView's line count is known only after layout, so the check runs in a posted task
        // instead of right after setText.
        title.post(new Runnable() {
            @Override
            public void run() {
                if (title.getLineCount() > 1) {
                    address.setMaxLines(1);
                } else {
                    address.setMaxLines(2);
                }
            }
        });



        // Only the four color names below choose drawables. Any other name leaves all three
        // drawables null and color 0, which is a fully transparent ARGB value. equals is called on
        // promo.color, so the color must not be null.
        Drawable mainDrawable = null;
        Drawable dateDrawable = null;
        Drawable giftDrawable = null;
        int color = 0;
        if (promo.color.equals("Light-blue")) {
            mainDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_light_blue);
            dateDrawable = ContextCompat.getDrawable(context, R.drawable.roundend_bg_blue);
            giftDrawable = ContextCompat.getDrawable(context, R.drawable.icon_gift_light_blu);
            color = ContextCompat.getColor(context, R.color.blue);
        } else if (promo.color.equals("Violet")) {
            mainDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_violet);
            dateDrawable = ContextCompat.getDrawable(context, R.drawable.roundend_bg_violet);
            giftDrawable = ContextCompat.getDrawable(context, R.drawable.icon_gift_violet);
            color = ContextCompat.getColor(context, R.color.violet);
        } else if (promo.color.equals("Orange")) {
            mainDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_orange);
            dateDrawable = ContextCompat.getDrawable(context, R.drawable.roundend_bg_orange);
            giftDrawable = ContextCompat.getDrawable(context, R.drawable.icon_gift_orange);
            color = ContextCompat.getColor(context, R.color.orange);
        } else if (promo.color.equals("Red")) {
            mainDrawable = ContextCompat.getDrawable(context, R.drawable.list_background_red);
            dateDrawable = ContextCompat.getDrawable(context, R.drawable.roundend_bg_red);
            giftDrawable = ContextCompat.getDrawable(context, R.drawable.icon_gift_red);
            color = ContextCompat.getColor(context, R.color.red);
        }
        // With an unknown color the background keeps whatever drawable the recycled row already
        // showed, while the date badge and gift icon are cleared by the null drawables below.
        if (mainDrawable != null) {
            background.setImageDrawable(mainDrawable);
        }
        title.setTextColor(color);
        address.setTextColor(color);

        ImageView dateIcon = root.findViewById(R.id.dateIcon);
        dateIcon.setColorFilter(color);
        TextView date = root.findViewById(R.id.dateText);
        ViewGroup dateLayout = root.findViewById(R.id.dateLayout);
        date.setTextColor(color);
        // setBackground accepts null, which removes the badge background for unknown colors.
        dateLayout.setBackground(dateDrawable);
        date.setText(AppUtils.formatDateString(promo.date));

        ImageView giftIcon = root.findViewById(R.id.giftIcon);
        giftIcon.setImageDrawable(giftDrawable);

        // The listener receives the position captured when this row was bound.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPromoClick(position);
            }
        });

        // On the first bind, shift the views up and store the measured sizes so later items can reuse them
        if (backgroundY == null) {
            background.post(new Runnable() {
                @Override
                public void run() {
                    // If dpToPx(24.0f) returns 72, a background laid out at y = 100 moves to y =
                    // 28. The container moves up by the same amount from its own y.
                    backgroundY = background.getY() - DensityUtils.dpToPx(24.0f, context);
                    background.setY(backgroundY);
                    containerY = container.getY() - DensityUtils.dpToPx(24.0f, context);
                    container.setY(containerY);

                    // setY only changes translation, so these are still the laid-out sizes.
                    backgroundWidth = background.getWidth();
                    backgroundHeight = background.getHeight();
                    containerWidth = container.getWidth();
                    containerHeight = container.getHeight();


                    ViewGroup.LayoutParams layoutParams = holder.root.getLayoutParams();
                    // The row loses 34dp. If dpToPx(34.0f) returns 102, a 400px row becomes 298px,
                    // and the int cast drops any fraction.
                    itemHeight = (int) (holder.root.getHeight() - DensityUtils.dpToPx(34.0f, context));
                    layoutParams.height = itemHeight;
                    holder.root.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                    // Writing the measured sizes back as fixed pixel values keeps the container
                    // and background at their measured size, whatever their inflated layout params
                    // were.
                    containerLayoutParams.width = containerWidth;
                    containerLayoutParams.height = containerHeight;
                    container.setLayoutParams(containerLayoutParams);

                    ViewGroup.LayoutParams backgroundLayoutParams = background.getLayoutParams();
                    backgroundLayoutParams.width = backgroundWidth;
                    backgroundLayoutParams.height = backgroundHeight;
                    background.setLayoutParams(backgroundLayoutParams);
                }
            });
        }
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_promo_item,
                parent, false);
        return new PromoViewHolder(root);
    }

    /**
     * Holds the inflated row and, once geometry has been measured, applies it at construction
     * instead of waiting for a bind.
     */
    public static class PromoViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup root;

        public PromoViewHolder(ViewGroup root) {
            super(root);
            this.root = root;
            // Holders built before the first measurement keep the inflated layout. The remaining
            // fields are set in the same posted task as the checked ones, so they are filled
            // whenever these checks pass.
            if (backgroundY != null &&
                    containerY != null &&
                    backgroundWidth != null &&
                    itemHeight != null) {
                ImageView background = root.findViewById(R.id.itemBackground);
                ViewGroup container = root.findViewById(R.id.itemContainer);

                // Apply the offsets and sizes measured on the first bind
                background.setY(backgroundY);
                container.setY(containerY);


                // Not null here: the row was inflated with its parent passed in and attachToRoot
                // false, which gives it layout params.
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.height = itemHeight;
                root.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
                containerLayoutParams.width = containerWidth;
                containerLayoutParams.height = containerHeight;
                container.setLayoutParams(containerLayoutParams);

                ViewGroup.LayoutParams backgroundLayoutParams = background.getLayoutParams();
                backgroundLayoutParams.width = backgroundWidth;
                backgroundLayoutParams.height = backgroundHeight;
                background.setLayoutParams(backgroundLayoutParams);
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setListener(OnPromoClickListener listener) {
        this.listener = listener;
    }
}
