/*
 * Screen contract that the presenter drives: it shows a page of nearby cards or an empty state.
 */
package com.lorbevik.client.ui.aroundme;

import java.util.List;

import com.lorbevik.client.data.model.CardDetails;
import com.lorbevik.client.ui.base.BaseView;

public interface AroundmeView extends BaseView {
    void showCards(List<CardDetails> cards);
    void showEmptyState();
}
