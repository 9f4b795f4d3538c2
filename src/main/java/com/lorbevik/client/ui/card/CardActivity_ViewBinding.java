/*
 * Wires CardActivity's annotated fields and click handlers by view id. Each lookup fails with the
 * quoted description when the id is absent or the view has the wrong type. Clicks go through
 * DebouncingOnClickListener, so rapid repeat taps are dropped.
 */
package com.lorbevik.client.ui.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorbevik.client.R;

public class CardActivity_ViewBinding implements Unbinder {

    public CardActivity_ViewBinding(final CardActivity target, View source) {
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ViewGroup.class);
        // headerView and headerShadow are plain View fields, so no type check is needed.
        target.headerView = Utils.findRequiredView(source, R.id.headerView, "field 'headerView'");
        target.headerShadow = Utils.findRequiredView(source, R.id.headerShadow, "field 'headerShadow'");
        target.headerIcon = Utils.findRequiredViewAsType(source, R.id.headerIcon, "field 'headerIcon'", ImageView.class);
        target.headerTitle = Utils.findRequiredViewAsType(source, R.id.headerTitle, "field 'headerTitle'", TextView.class);
        target.leftText = Utils.findRequiredViewAsType(source, R.id.leftText, "field 'leftText'", TextView.class);
        target.rightText = Utils.findRequiredViewAsType(source, R.id.rightText, "field 'rightText'", TextView.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
        // One lookup serves both the retryButton field and its click handler; castView checks that
        // the view is a Button.
        View tempView = Utils.findRequiredView(source, R.id.retryButton, "field 'retryButton' and method 'onRetryButton'");
        target.retryButton = Utils.castView(tempView, R.id.retryButton, "field 'retryButton'", Button.class);
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRetryButton();
            }
        });
        // The click ids are set only here, since CardActivity's @OnClick annotations carry none.
        // backButton, leftTextBtn and rightTextBtn are separate views from the bound text fields.
        tempView = Utils.findRequiredView(source, R.id.backButton, "method 'onBackButton'");
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackButton();
            }
        });
        tempView = Utils.findRequiredView(source, R.id.leftTextBtn, "method 'onLeftText'");
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLeftText();
            }
        });
        tempView = Utils.findRequiredView(source, R.id.rightTextBtn, "method 'onRightText'");
        tempView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRightText();
            }
        });
    }

    /**
     * Nothing is cleared, so the activity keeps its bound views and listeners.
     */
    @Override
    public void unbind() {
    }
}
