/*
 * Gives each screen presenter a network check that forwards the caller's context to
 * AppUtils.isNetworkAvailable.
 */
package com.lorbevik.client.ui.base;

import android.content.Context;

import com.lorbevik.client.utils.AppUtils;

/**
 * Superclass of the screen presenters.
 */
public class BasePresenter {

    public boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
