/*
 * Shows the statement-delivery step of an application: a scrolling screen where the user picks
 * electronic or paper statements, opens the consent text and continues. The constructor inflates
 * the layout, binds its child views and wires the listeners. User actions are then forwarded to a
 * PaperlessOptionsPresenter set through setPresenter, and each forward is skipped while no
 * presenter is set. applyTheme fills texts and styles from ConfigManager entries under the
 * apply/options keys.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.ToggleChip;

public class ApplyOptionsView extends NestedScrollView {
    public TextView headerTitle;
    public TextView cardTitle;
    public TextView cardLabel;
    public TextView statementTitle;
    public TextView statementBody;

    public AppCompatButton consentButton;

    public ToggleChip paperOption;
    public ToggleChip electronicOption;
    public RadioGroup optionGroup;
    public AppCompatButton callToActionButton;

    public ProgressBar progressBar;

    /**
     * Receives the toggle, consent and continue events. It stays null until setPresenter is
     * called, and those events are dropped until then.
     */
    public PaperlessOptionsPresenter presenter;

    public ApplyOptionsView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Fires on every checked-state change in the group, including one made in code by
     * setIsPaperLess. It passes the resulting choice, possibly null, to the presenter.
     */
    private void onOptionChecked(RadioGroup ignored, int id) {

        if (presenter != null) {
            presenter.onPaperlessToggled(getPaperLessChoice());
        }
    }

    public final void initViews() {

        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        setFillViewport(true);

        // Attaches the inflated layout to this view so bindViews can find the children. Binding
        // before this line would leave every field null, and the listener wiring that follows
        // would then fail.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_options, this, true);
        bindViews();

        optionGroup.setOnCheckedChangeListener(this::onOptionChecked);

        consentButton.setOnClickListener(this::onConsentClick);
        callToActionButton.setOnClickListener(this::onContinueClick);
    }

    /**
     * getCheckedRadioButtonId returns -1 while nothing is checked, giving null here. Otherwise the
     * result is true only for optElectronic and false for any other checked button, such as
     * optPaper.
     */
    @Nullable
    public Boolean getPaperLessChoice() {

        if (optionGroup.getCheckedRadioButtonId() < 0)
            return null;
        return optionGroup.getCheckedRadioButtonId() == R.id.optElectronic;
    }

    /**
     * A null argument returns early and leaves the current selection as it was rather than
     * clearing it.
     */
    public void setIsPaperLess(Boolean isPaperless) {

        if (isPaperless == null)
            return;
        optionGroup.check(
            isPaperless ? R.id.optElectronic : R.id.optPaper
        );
    }

    private void onConsentClick(View ignored) {

        if (presenter != null)
            presenter.onConsentGiven();
    }

    public final void bindViews() {

        callToActionButton = findViewById(R.id.btnCallToAction);
        optionGroup = findViewById(R.id.optionGroup);
        electronicOption = findViewById(R.id.optElectronic);
        paperOption = findViewById(R.id.optPaper);
        progressBar = findViewById(R.id.applyProgressBar);
        headerTitle = findViewById(R.id.tvTitle);
        cardTitle = findViewById(R.id.tvCardTitle);
        cardLabel = findViewById(R.id.tvCardLabel);

        ImageView cardArtImageView = findViewById(R.id.ivCardArt);

        statementTitle = findViewById(R.id.tvStatementTitle);
        statementBody = findViewById(R.id.tvStatementBody);
        consentButton = findViewById(R.id.btnConsent);
    }

    private void onContinueClick(View ignored) {

        // Continue is ignored until one option is checked, so the presenter only hears onContinue
        // once a choice exists.
        if (optionGroup.getCheckedRadioButtonId() == -1)
            return;

        if (presenter != null) {
            presenter.onContinue();
        }
    }

    public void applyTheme(ConfigManager config) {

        ThemeStyler styles = config.getStyles();

        styles.applyBackground(this);
        styles.styleProgressBar(progressBar);

        config.getContent("apply", "options", "headerTitle")
            .applyToTextView(headerTitle);

        config.getContent("apply", "options", "cardDesignTitle")
            .applyTextStyle(cardTitle);
        config.getContent("apply", "options", "cardDesignSubtitle")
            .applyTextStyle(cardLabel);
        config.getContent("apply", "options", "statementChoiceTitle")
            .applyTextStyle(statementTitle);
        config.getContent("apply", "options", "statementChoiceSubtitle")
            .applyTextStyle(statementBody);

        config.getContent("apply", "options", "electronicOption")
            .applyToToggleChip(electronicOption);
        config.getContent("apply", "options", "paperOption")
            .applyToToggleChip(paperOption);

        LocalizedText legalConsent = config.getContent("apply", "options", "consentLinkText");
        legalConsent.applySecondaryButtonStyle(consentButton);

        // Wraps the consent text so that one UnderlineSpan from index 0 to its length underlines
        // the whole label. For example, a 12-character text gets a span over 0 to 12. Setting this
        // text after applySecondaryButtonStyle replaces whatever text the button held.
        SpannableString buttonText = new SpannableString(legalConsent.getValue());
        int length = buttonText.length();
        buttonText.setSpan(new UnderlineSpan(), 0, length, 0);
        consentButton.setText(buttonText);

        config.getContent("apply", "options", "continueButton")
            .applyToButton(callToActionButton);
    }

    public void setPresenter(PaperlessOptionsPresenter presenter) {
        this.presenter = presenter;
    }
}
