/*
 * Fills each card row with the card's image, title, address, telephone and zero-padded points,
 * tints its texts and phone icon by the card's colour name, and wires taps. The phone icon or
 * number opens a dialog that leads to the dialer, and the row passes its position to the listener
 * from setClickListener, which must be set before any row is tapped. On a bind while backgroundY
 * is null, a runnable posted to run after layout moves the background and container up, shortens
 * the row and stores the results in static fields. View holders constructed after that copy those
 * values in their constructor instead of measuring.
 */
package com.lorbevik.client.ui.card.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.location.DensityUtils;

import java.util.List;

/**
 * Binds Card items to view_card_item rows. After the first bound card is laid out, its shifts and
 * fixed sizes are stored in static fields, and view holders created later apply them at
 * construction.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    /**
     * Receives the adapter position the tapped row had when it was bound.
     */
    public interface OnCardClickListener {
        void onCardClick(int position);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup cardView;

        /**
         * The check covers backgroundY, which the measuring runnable sets first, and cardHeight,
         * which it sets after containerWidth, containerHeight and backgroundHeight. That runnable
         * and this constructor both run on the main thread, so a non-null cardHeight means the
         * width and height fields unboxed below are non-null too.
         */
        public CardViewHolder(ViewGroup v) {
            super(v);

            cardView = v;

            // Reuse the layout measured for the first bound card
            if (backgroundY != null && containerY != null && backgroundWidth != null && cardHeight != null) {
                ImageView backgroundView = cardView.findViewById(R.id.itemBackground);
                ViewGroup containerView = cardView.findViewById(R.id.itemContainer);

                // Translation rather than absolute Y is copied, so the same upward offset applies
                // relative to wherever this row is laid out.
                backgroundView.setTranslationY(backgroundY);
                containerView.setTranslationY(containerY);

                // The row was inflated against its parent but not attached, so it already carries
                // layout params that can be edited here.
                android.view.ViewGroup.LayoutParams params = cardView.getLayoutParams();
                params.height = cardHeight;
                cardView.setLayoutParams(params);

                android.view.ViewGroup.LayoutParams containerParams = containerView.getLayoutParams();
                containerParams.width = containerWidth;
                containerParams.height = containerHeight;
                containerView.setLayoutParams(containerParams);

                android.view.ViewGroup.LayoutParams backgroundParams = backgroundView.getLayoutParams();
                backgroundParams.width = backgroundWidth;
                backgroundParams.height = backgroundHeight;
                backgroundView.setLayoutParams(backgroundParams);
            }
        }
    }

    // Layout values measured once per adapter and shared by its card view holders
    private static Integer containerHeight;
    /**
     * These fields are static. A new adapter clears backgroundY, so its first bound cards are
     * measured again at the current screen size; once it is set, the measuring block in
     * onBindViewHolder does not run again for this adapter.
     */
    private static Integer backgroundHeight;

    private static Integer containerWidth;
    private static Integer backgroundWidth;

    private static Float containerY;
    private static Float backgroundY;

    private static Integer cardHeight;

    /**
     * Held by reference; getItemCount reads the list's size on each call.
     */
    private List<Card> cards;
    private Context context;
    private OnCardClickListener clickListener;

    public CardAdapter(List<Card> cards, Context context) {
        this.cards = cards;
        this.context = context;
        backgroundY = null;
    }

    /**
     * Shows the number in a dialog. Its positive button builds a tel: URI with Uri.fromParts,
     * which encodes the number, and starts ACTION_DIAL, which opens the dialer with the number
     * filled in without placing the call. The cancel button has no listener and only dismisses the
     * dialog.
     */
    private void callPhone(String phone) {
        new AlertDialog.Builder(context)
                .setMessage(phone)
                .setPositiveButton(R.string.list_call_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                        context.startActivity(callIntent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, final int position) {
        // position is captured at bind time, and the row click below reports that value even if
        // the list changes later.
        final Card card = cards.get(position);
        final ImageView backgroundView = holder.cardView.findViewById(R.id.itemBackground);
        final ViewGroup containerView = holder.cardView.findViewById(R.id.itemContainer);

        ImageView imageView = holder.cardView.findViewById(R.id.itemImage);
        // Picasso cancels an earlier request for the same view, so a recycled row ends up with
        // this card's image.
        Picasso.get().load(card.image).into(imageView);

        final TextView titleView = holder.cardView.findViewById(R.id.itemTitle);
        titleView.setText(card.title);

        final TextView addressView = holder.cardView.findViewById(R.id.itemAddress);
        addressView.setText(card.address);

        // Posted so that it runs after layout, when getLineCount reflects the wrapped title;
        // before layout it is 0. A title that wraps limits the address to one line; otherwise it
        // has the layout's two.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                if (titleView.getLineCount() > 1) {
                    addressView.setMaxLines(1);
                } else {
                    addressView.setMaxLines(2);
                }
            }
        });

        ImageView phoneIcon = holder.cardView.findViewById(R.id.itemPhoneIcon);
        final TextView phoneText = holder.cardView.findViewById(R.id.itemPhoneText);
        phoneText.setText(card.telephone);

        TextView pointsText = holder.cardView.findViewById(R.id.pointsText);
        TextView pointsTotalText = holder.cardView.findViewById(R.id.pointsTotalText);

        // Values below 10 get a leading zero: 7 becomes "07" and 12 stays "12", so a card with 7
        // of 10 points shows "07" next to "/10".
        String pointsString = card.pointsValue < 10 ? "0" + card.pointsValue : String.valueOf(card.pointsValue);
        String pointsMaxString = card.pointsMax < 10 ? "0" + card.pointsMax : String.valueOf(card.pointsMax);

        pointsText.setText(pointsString);
        pointsTotalText.setText("/" + pointsMaxString);

        // Colour names match exactly and case-sensitively. Any other value shows the layout's
        // background, which is none, also on a recycled row, and leaves color at 0, which is fully
        // transparent for the icon and the texts.
        int color = Color.TRANSPARENT;
        Drawable backgroundDrawable = null;

        // card.color must be non-null, since equals is called on it.
        if (card.color.equals("Light-blue")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_stamps_background_light_blue);
            color = ContextCompat.getColor(context, R.color.blue);
        } else if (card.color.equals("Violet")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_stamps_background_violet);
            color = ContextCompat.getColor(context, R.color.violet);
        } else if (card.color.equals("Orange")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_stamps_background_orange);
            color = ContextCompat.getColor(context, R.color.orange);
        } else if (card.color.equals("Red")) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.list_stamps_background_red);
            color = ContextCompat.getColor(context, R.color.red);
        }

        if (backgroundDrawable != null) {
            backgroundView.setImageDrawable(backgroundDrawable);
        } else {
            backgroundView.setImageDrawable(null);
        }

        // SRC_ATOP paints color only over the icon's drawn pixels, so the icon keeps its shape.
        phoneIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        titleView.setTextColor(color);
        addressView.setTextColor(color);
        phoneText.setTextColor(color);

        // Both the icon and the number open the same dialog for this card's telephone.
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(card.telephone);
            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(card.telephone);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCardClick(position);
            }
        });

        // Any bind before the first posted runnable has run also sees backgroundY as null. Each
        // such row posts its own runnable and is shifted and resized itself, and later runnables
        // overwrite the static values with their own row's measurements.
        if (backgroundY == null) {
            // Shift the card contents up once laid out and cache the resulting measurements
            backgroundView.post(new Runnable() {
                @Override
                public void run() {
                    // setY sets translationY to the given Y minus the view's laid-out top, so
                    // reading translationY afterwards gives the offset to reuse. The shift is
                    // whatever DensityUtils.dpToPx returns for 24 with this context.
                    backgroundView.setY(backgroundView.getY() - DensityUtils.dpToPx(24.0F, context));
                    backgroundY = backgroundView.getTranslationY();

                    containerView.setY(containerView.getY() - DensityUtils.dpToPx(24.0F, context));
                    containerY = containerView.getTranslationY();

                    backgroundWidth = backgroundView.getWidth();
                    backgroundHeight = backgroundView.getHeight();

                    containerWidth = containerView.getWidth();
                    containerHeight = containerView.getHeight();

                    android.view.ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
                    // For example, a row measured at 300 px, with dpToPx(34) returning 102, gets a
                    // fixed height of 198 px; the cast drops any fraction.
                    cardHeight = (int) (holder.cardView.getHeight() - DensityUtils.dpToPx(34.0F, context));
                    params.height = cardHeight;
                    holder.cardView.setLayoutParams(params);

                    android.view.ViewGroup.LayoutParams containerParams = containerView.getLayoutParams();
                    // Pinning the container and background to the sizes read before the row
                    // shrinks makes their dimensions independent of the new row height.
                    containerParams.width = containerWidth;
                    containerParams.height = containerHeight;
                    containerView.setLayoutParams(containerParams);

                    android.view.ViewGroup.LayoutParams backgroundParams = backgroundView.getLayoutParams();
                    backgroundParams.width = backgroundWidth;
                    backgroundParams.height = backgroundHeight;
                    backgroundView.setLayoutParams(backgroundParams);
                }
            });
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root layout params, which the
        // holder constructor and the measuring runnable edit.
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item, parent, false);
        return new CardViewHolder(v);
    }

    /**
     * Replaces any previous listener. Rows bound earlier call the current one, because their click
     * handlers read this field only when tapped.
     */
    public void setClickListener(OnCardClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
