/*
 * Builds the screen for enrolling in electronic statements and forwards every user action to a
 * `PaperlessPresenter`. The constructor prepares the shared check listener and the terms link
 * span, then `initViews` inflates the layout and finds the child views. Callers then use
 * `bindContent(ConfigManager)` to fill text and styles and wire listeners, and `bindCard(SypiSdk)`
 * to show the card image and last four digits. The submit button is enabled only while both the
 * paperless switch and the terms checkbox are checked. Submitting asks the presenter for
 * `ELECTRONIC` delivery, and the terms link calls `presenter.onLinkClicked`.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;

public class PaperlessEnrollmentView extends LinearLayout {

    public PaperlessPresenter presenter;
    public TextView headerView;
    public TextView companyNameView;
    public TextView cardLastFourView;
    public TextView infoHeaderView;
    public TextView infoBody1View;
    public TextView infoBody2View;
    public TextView infoBody3View;
    public TextView termsView;
    public ImageView cardImageView;
    public AppCompatButton submitButton;
    public SwitchCompat paperlessToggle;
    public AppCompatCheckBox termsCheckBox;
    /**
     * One listener shared by the switch and the terms checkbox; `onCheckedChanged` tells them
     * apart by view id.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public ClickableSpan termsLinkSpan;

    private void setCardImage(PromoBanner promo) {

        // A null promo leaves the image view as it is; otherwise the image loads asynchronously
        // with the loading-card drawable passed as the third argument.
        if (promo != null)
            ImageLoader.loadImageAsync(promo.getImageUrl(), cardImageView, R.drawable.sypi_ic_loading_card);

    }

    private void setLastFour(String lastFour) {

        // Null or empty input hides the view; for example "1234" is shown as "(x1234)".
        if (TextUtils.isEmpty(lastFour)) {
            cardLastFourView.setVisibility(GONE);
        } else {
            cardLastFourView.setText(String.format("(x%s)", lastFour));
        }

    }

    private void onSubmitClicked(View view) {

        presenter.selectDelivery(StatementDeliveryType.ELECTRONIC);

    }

    private void onCheckedChanged(CompoundButton btn, boolean isChecked) {

        // Each change reaches the presenter first, and then the button state is recomputed from
        // both controls, not just the one that changed.
        if (btn.getId() == R.id.swEnrollPaperlessToggle) {
            presenter.onPaperlessChecked(isChecked);
        }

        if (btn.getId() == R.id.btnTermsConfirmation) {
            presenter.onTermsChecked(isChecked);
        }

        // Example: switch on and terms off leaves submit disabled; only both on enables it.
        if (termsCheckBox.isChecked() && paperlessToggle.isChecked()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    public PaperlessEnrollmentView(Context ctx, PaperlessPresenter presenter) {
        super(ctx);

        // Created before `presenter` is assigned; that is harmless because nothing invokes them
        // until `bindContent` attaches them.
        checkedChangeListener = this::onCheckedChanged;
        termsLinkSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {

                PaperlessEnrollmentView.this.presenter.onLinkClicked();

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

                super.updateDrawState(ds);
                // Clears the underline that the default `ClickableSpan` draw state adds, keeping
                // the link colour.
                ds.setUnderlineText(false);

            }
        };
        this.presenter = presenter;
        initViews(ctx);

    }

    public final void initViews(Context ctx) {

        // With `attachToRoot` set to true, `inflate` returns this view itself, so these layout
        // params make the enrollment view fill its parent.
        LayoutInflater.from(ctx).inflate(R.layout.sypi_paperless_enrollment_view, this, true)
                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        headerView = findViewById(R.id.tvHeader);
        companyNameView = findViewById(R.id.tvCompanyName);
        cardLastFourView = findViewById(R.id.tvCardLastFourNumbers);

        infoHeaderView = findViewById(R.id.tvInformationHeader);
        infoBody1View = findViewById(R.id.tvInformationBody1);
        infoBody2View = findViewById(R.id.tvInformationBody2);
        infoBody3View = findViewById(R.id.tvInformationBody3);

        termsView = findViewById(R.id.tvTermsAndConditions);

        cardImageView = findViewById(R.id.ivCardImage);

        submitButton = findViewById(R.id.btnSubmit);

        paperlessToggle = findViewById(R.id.swEnrollPaperlessToggle);
        termsCheckBox = findViewById(R.id.btnTermsConfirmation);

    }

    /**
     * Depends on `initViews` having filled the view fields; a null model returns early, leaving
     * texts unset and no listeners attached, so the controls do nothing.
     */
    public void bindContent(ConfigManager model) {

        if (model == null)
            return;

        ThemeStyler styles = model.getStyles();

        styles.applySurfaceBackground(companyNameView);

        companyNameView.setText(model.getOfficialCompanyName());

        model
                .getContent("goPaperless", "enrollmentView", "header")
                .applyTextStyle(headerView);

        model
                .getContent("goPaperless", "enrollmentView", "informationHeader")
                .applyTextStyle(infoHeaderView);

        // Each information paragraph becomes a bulleted line, or is hidden when its content value
        // is empty.
        bindBullet(
                infoBody1View,
                model
                        .getContent("goPaperless", "enrollmentView", "informationBody1")
                        .getValue(),
                styles);

        bindBullet(
                infoBody2View,
                model
                        .getContent("goPaperless", "enrollmentView", "informationBody2")
                        .getValue(),
                styles);

        bindBullet(
                infoBody3View,
                model
                        .getContent("goPaperless", "enrollmentView", "informationBody3")
                        .getValue(),
                styles);

        LocalizedText termsText = model
                .getContent("goPaperless", "enrollmentView", "termsAndConditions");

        termsText.applyTextStyle(termsView);

        // Attaches `termsLinkSpan` to the terms text with the accent colour; taps on the link
        // reach `presenter.onLinkClicked`.
        ConfigManager.applyLinkSpan(
                termsView,
                termsText.getKey(),
                styles.getAccentColor(), termsLinkSpan);

        // Unchecked before the listener is attached, so on a first bind this reset does not reach
        // the presenter.
        paperlessToggle.setChecked(false);
        styles.styleSwitch(paperlessToggle);
        paperlessToggle.setOnCheckedChangeListener(checkedChangeListener);

        // Same ordering as for the switch: the reset happens before the shared listener is set.
        termsCheckBox.setChecked(false);
        termsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        styles.styleCheckBoxOnBackground(termsCheckBox);
        styles.inset(new CompoundButton[]{termsCheckBox});

        model
                .getContent("goPaperless", "enrollmentView", "goPaperlessButton")
                .applyToButton(submitButton);
        submitButton.setOnClickListener(this::onSubmitClicked);

    }

    /**
     * Independent of `bindContent`; it reads the account page banner and the last four digits from
     * the SDK's managers.
     */
    public void bindCard(SypiSdk context) {

        setCardImage(context.getBannerManager().findAccountPageBanner());
        setLastFour(context.getSessionManager().getLast4());

    }

    public final void bindBullet(TextView bodyView, String bulletText, ThemeStyler styles) {
        // Empty or null text hides the line instead of showing a bare bullet.
        if (TextUtils.isEmpty(bulletText)) {
            bodyView.setVisibility(GONE);
            return;
        }
        SpannableString span = new SpannableString(bulletText);
        // `BulletSpan(20)` uses a 20 pixel gap between the bullet and the text.
        span.setSpan(new BulletSpan(20), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bodyView.setText(span);
        styles.applyTextOnSurface(bodyView);

    }
}
