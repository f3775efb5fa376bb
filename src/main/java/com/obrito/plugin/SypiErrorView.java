/*
 * Wraps the error text, retry button and retry frame found in a root view, and toggles them to
 * show an error with or without retry. A retry tap calls onDetach on the given
 * PluginViewController.
 */
package com.obrito.plugin;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a service error message with an optional retry button.
 */

public final class SypiErrorView {


    public final View retryFrame;
    public final TextView errorText;
    public final View retryButton;
    public final PluginViewController presenter;

    public SypiErrorView(View rootView, PluginViewController presenter) {
        this.presenter = presenter;
        // Without a root view all three views stay null, so the show and hide methods may be used
        // only on an instance built with a root view.
        if (rootView == null) {
            retryFrame = null;
            retryButton = null;
            errorText = null;
            return;
        }
        errorText = rootView.findViewById(R.id.tvSypiError);
        retryButton = rootView.findViewById(R.id.btnRetrySypi);
        retryFrame = rootView.findViewById(R.id.retryFrame);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDetach();
            }
        });
    }


    public void showErrorWithRetry(String error) {
        // An empty or null message falls back to the service-unavailable string resource.
        if (TextUtils.isEmpty(error)) {
            errorText.setText(R.string.sypi_service_unavilable);
        } else {
            errorText.setText(error);
        }
        errorText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        retryFrame.setVisibility(View.VISIBLE);

    }

    public void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            errorText.setText(R.string.sypi_service_unavilable);
        } else {
            errorText.setText(error);
        }
        errorText.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the layout instead of removing it as GONE would.
        retryButton.setVisibility(View.INVISIBLE);
        retryFrame.setVisibility(View.VISIBLE);
    }

    public void hideRetryFrame() {
        retryFrame.setVisibility(View.GONE);
    }

    public void showUnavailable() {
        // The frame is hidden, while its text and button state are set as they would be for
        // showError.
        retryFrame.setVisibility(View.GONE);
        errorText.setText(R.string.sypi_service_unavilable);
        retryButton.setVisibility(View.INVISIBLE);
    }


}
