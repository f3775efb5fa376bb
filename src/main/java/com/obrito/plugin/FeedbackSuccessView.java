/*
 * Success screen shown after feedback is sent. It inflates its layout into itself and fills the
 * parent, and its finish button asks the listener to navigate to the account screen. The listener
 * is set after construction through setListener. applyTheme styles the button, the texts and the
 * image tint from config, and it relies on init having found the views.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

public class FeedbackSuccessView extends ConstraintLayout {

    public AppCompatButton finishButton;
    public ImageView imageView;
    public TextView titleView;
    public TextView messageView;
    public FeedbackPresenter2 listener;

    public FeedbackSuccessView(@NonNull final Context context){
        super(context);
        init(context);
    }

    public final void init(final Context context){
        // With the attach flag true, the inflated views become children of this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_feedback_success, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = findViewById(R.id.imgSuccess);
        titleView = findViewById(R.id.tvSuccessTitle);
        messageView = findViewById(R.id.tvSuccessMsg);

        finishButton = findViewById(R.id.btnFinish);
        finishButton.setOnClickListener(v -> onFinish(v));
    }

    private void onFinish(final View view){
        // Taps before setListener is called, or after it is given null, do nothing.
        if (listener != null){
            listener.navigateToAccount();
        }
    }

    public void setListener(FeedbackPresenter2 listener) {
        this.listener = listener;
    }

    public void applyTheme(@NonNull final ConfigManager config){
        config.getContent("appFeedback","successScreen","btnFinish").applyToButton(finishButton);
        config.getContent("appFeedback","successScreen","header").applyToTextView(titleView);
        config.getContent("appFeedback","successScreen","message").applyToTextView(messageView);

        ThemeStyler styles = config.getStyles();
        // Tints the success image with the theme color named primary.
        styles.applyImageTint(imageView, "primary");
    }
}
