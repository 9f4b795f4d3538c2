/*
 * Screen operations PromoActivity implements: showing a list of promotions or a retry button.
 */
package com.lorbevik.client.ui.promo;

import com.lorbevik.client.data.model.Promo;
import com.lorbevik.client.ui.base.BaseView;

import java.util.List;

public interface PromoView extends BaseView {

    void showPromos(List<Promo> promos);

    void showRetryButton();
}
