/*
 * Screen contract for the card list: loaded cards, an empty message, or a retry.
 */
package com.lorbevik.client.ui.card;

import com.lorbevik.client.data.model.Card;
import com.lorbevik.client.ui.base.BaseView;

import java.util.List;

public interface CardView extends BaseView {
    void showCards(List<Card> cards);

    void showEmptyState(Boolean noData);
}
