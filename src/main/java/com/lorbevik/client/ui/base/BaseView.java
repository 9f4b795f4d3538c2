/*
 * Screen contract for snackbar messages and a colored progress indicator.
 */
package com.lorbevik.client.ui.base;

public interface BaseView {

    void showSnackbar(String message);

    void showProgress(String color);

    void hideProgress();
}
