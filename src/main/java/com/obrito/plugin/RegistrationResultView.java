/*
 * Shows the result of user registration: a message, a tinted image and an exit button, inflated
 * into this ConstraintLayout. Taps on the button go to the RegisterViewFactory set through
 * setListener. bindText fills the texts and the tint from ConfigManager content.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

public class RegistrationResultView extends ConstraintLayout {

    public TextView messageView;
    public ImageView resultImage;
    public RegisterViewFactory presenter;
    public AppCompatButton exitButton;

    public RegistrationResultView(Context context) {
        super(context);

        initViews();
    }



    /**
     * Called from the constructor. The ids below must exist in the inflated layout, and the view
     * fills its parent on both axes.
     */
    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_regisration_result_view, this);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        messageView = findViewById(R.id.tvMessage);
        exitButton = findViewById(R.id.btnExit);
        resultImage = findViewById(R.id.ivResult);

        exitButton.setOnClickListener((v) -> onExitClicked(v));
    }

    private void onExitClicked(View v) {
        // A presenter must be set through setListener before the button is tapped, since presenter
        // is used here without a check.
        this.presenter.onRegisterClick();
    }

    public void setListener(RegisterViewFactory presenter) {
        this.presenter = presenter;
    }

    public void bindText(ConfigManager strings) {
        strings.getContent("userRegistration", "confirmation", "successDescription").applyTextAndDescription(messageView);
        strings.getContent("userRegistration", "confirmation", "button").applyToButton(exitButton);
        // The result image is tinted with the primary color from the config styles.
        resultImage.setColorFilter(strings.getStyles().getPrimaryColor());
    }
}
