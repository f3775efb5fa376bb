/*
 * A full-screen scrolling view that inflates the apply-approval layout and fills it from
 * ConfigManager content, styles and business rules plus one ApprovalInfo. bindApproval is the
 * entry point: it styles the header and footer, then calls bindCardDetails and bindRewardOffer for
 * labels and styling, and bindCreditInfo, which fills the credit lines and calls
 * bindAccountDetails and bindRewardSection for the temporary card and the first-purchase reward.
 * Rows whose values are empty are hidden. bindButton is separate and picks the call-to-action
 * label. Button clicks are forwarded to the ApprovedPresenter set through setListener, and are
 * ignored until one is set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.BarcodeImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ApplyApprovalView extends NestedScrollView {
  /**
   * Parses incoming expiry strings in yyyyMMdd form. Both formats are SimpleDateFormat instances
   * shared by every bind on this view, and SimpleDateFormat is not thread-safe, so binding should
   * stay on one thread.
   */
  public final SimpleDateFormat inputDateFormat;
  public final SimpleDateFormat displayDateFormat;
  /**
   * Matches a run of 16 digits as four groups of four, so bindAccountDetails can insert spaces
   * between the groups.
   */
  public final Pattern cardNumberPattern;
  public ImageView cardArtView;
  public BarcodeImageView barcodeView;
  public AppCompatButton agreementButton;
  public AppCompatButton riskPricingButton;
  public AppCompatButton applyRegisterButton;
  public AppCompatButton legalPhoneButton;
  public TextView titleView;
  public TextView infoTitleView;
  public TextView creditLimitLabelView;
  public TextView creditLimitView;
  public TextView tempLimitLabelView;
  public TextView tempLimitView;
  public TextView accountNumberLabelView;
  public TextView accountNumberView;
  public TextView cvvLabelView;
  public TextView cvvView;
  public TextView validLabelView;
  public TextView validView;
  public TextView bottomLegalView;
  public TextView offerTitleView;
  public TextView rewardNumberView;
  public TextView offerSubtitleView;
  public TextView rewardCodeLabelView;
  public TextView rewardCodeView;
  public TextView serialNumberLabelView;
  public TextView serialNumberView;
  public TextView expirationDateLabelView;
  public TextView expirationDateView;
  public TextView legalFooterView;
  public AppCompatButton callToActionButton;
  /**
   * Stays null until setListener is called, and every click handler checks it before use.
   */
  public ApprovedPresenter callback;
  public ViewGroup titleGroup;
  public ViewGroup rewardGroup;

  public ApplyApprovalView(Context context) {
    super(context);
    inputDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    displayDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    cardNumberPattern = Pattern.compile("(\\d{4})(\\d{4})(\\d{4})(\\d{4})");
    // Views are looked up here, so every field holding a view is filled before any bind method can
    // run.
    initView();
  }

  public final void initView() {
    setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // Stretches the inflated content to the full height of the viewport when it is shorter than
    // the screen.
    setFillViewport(true);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Attaching to this view makes the layout its child, which is why findViews can look the ids
    // up on this.
    inflater.inflate(R.layout.sypi_apply_approval, this, true);
    // Must come before the listener calls below, because the button fields are null until
    // findViews assigns them.
    findViews();
    agreementButton.setOnClickListener(this::onAgreementClicked);
    legalPhoneButton.setOnClickListener(this::onLegalPhoneClicked);
    riskPricingButton.setOnClickListener(this::onRiskPricingClicked);
    applyRegisterButton.setOnClickListener(this::onRegisterClicked);
    callToActionButton.setOnClickListener(this::onCallToActionClicked);
  }

  public void setCardImage(String url) {
    ImageLoader.loadImageAsync(url, cardArtView, R.drawable.sypi_ic_loading_card);
  }

  public final void findViews() {
    titleGroup = findViewById(R.id.titleGroup);
    cardArtView = findViewById(R.id.cardArt);
    barcodeView = findViewById(R.id.ivBarcode);
    applyRegisterButton = findViewById(R.id.applyRegister);
    callToActionButton = findViewById(R.id.btnCallToAction);
    titleView = findViewById(R.id.tvTitle);
    infoTitleView = findViewById(R.id.tvInfoTitle);
    creditLimitLabelView = findViewById(R.id.tvCreditLimitLabel);
    creditLimitView = findViewById(R.id.tvCreditLimit);
    tempLimitLabelView = findViewById(R.id.tvTempLimitLabel);
    tempLimitView = findViewById(R.id.tvTempLimit);
    accountNumberLabelView = findViewById(R.id.tvAccountNumberLabel);
    accountNumberView = findViewById(R.id.tvAccountNumber);
    cvvLabelView = findViewById(R.id.tvCvvLabel);
    cvvView = findViewById(R.id.tvCvv);
    validLabelView = findViewById(R.id.tvValidLabel);
    validView = findViewById(R.id.tvValid);
    agreementButton = findViewById(R.id.btnAgreement);
    riskPricingButton = findViewById(R.id.btnRbp);
    offerTitleView = findViewById(R.id.tvOfferTitle);
    rewardNumberView = findViewById(R.id.tvRewardNumber);
    offerSubtitleView = findViewById(R.id.tvOfferSubtitle);
    rewardCodeLabelView = findViewById(R.id.tvRewardCodeLabel);
    rewardCodeView = findViewById(R.id.tvRewardCode);
    serialNumberLabelView = findViewById(R.id.tvSerialNumberLabel);
    serialNumberView = findViewById(R.id.tvSerialNumber);
    expirationDateLabelView = findViewById(R.id.tvExpirationDateLabel);
    expirationDateView = findViewById(R.id.tvExpirationDate);
    bottomLegalView = findViewById(R.id.tvBottomLegal);
    legalPhoneButton = findViewById(R.id.btnLegalPhone);
    legalFooterView = findViewById(R.id.tvLegalFooter);
    rewardGroup = findViewById(R.id.rewardGroup);
  }

  /**
   * Expects initView to have run already, which the constructor guarantees. The last three calls
   * set the labels and styling before the values and visibility that bindCreditInfo applies.
   */
  public void bindApproval(ConfigManager config, ApprovalInfo info) {

    ThemeStyler styler = config.getStyles();

    styler.applyBackground(this);
    styler.applyPrimaryBackground(titleGroup);
    // The comparison ignores case and is made on the literal, so a null or any non-plcc product
    // type selects the dualCard phone number.
    boolean isPlcc = "plcc".equalsIgnoreCase(info.getProductType());
    String phoneNumber = isPlcc
        ? config.getBusinessRules().getString("constants", "phoneNumber", "plcc")
        : config.getBusinessRules().getString("constants", "phoneNumber", "dualCard");
    styler.stylePrimaryTextButton(legalPhoneButton);
    legalPhoneButton.setText(phoneNumber);
    config.getContent("apply", "approval", "headerTitle").applyTextAndDescription(titleView);
    // Reads back the header text set on the previous line, so these two steps must stay in this
    // order.
    boldApproved(titleView);
    styler.applyTextOnSurface(infoTitleView);
    String infoTextTemplate = config.getContent("apply", "approval", "informationTitle").getValue();
    String accountName = info.getFirstName();
    // The literal placeholder account_name in the template is replaced with the first name.
    // String.replace does not accept a null replacement, so a first name is required here.
    String infoText = infoTextTemplate.replace("account_name", accountName);
    setSpannableText(infoTitleView, accountName, infoText);
    boolean registrationEnabled = config.getFeatures().getBoolean("registration", false);
    boolean registrationFromApproval = config.getFeatures().getBoolean("registrationFromApplyApproval", false);
    // The register button is shown only when both feature flags are true. Otherwise its visibility
    // is left as the layout declares it.
    if (registrationEnabled && registrationFromApproval) {
      applyRegisterButton.setVisibility(VISIBLE);
      config.getContent("apply", "approval", "registerButton").applyToButton(applyRegisterButton);
    }
    config.getContent("apply", "approval", "footerTitle").applyToTextView(bottomLegalView);
    config.getContent("apply", "approval", "footerSubtitle").applyToTextView(legalFooterView);
    bindCardDetails(config);
    bindRewardOffer(config);
    bindCreditInfo(config, info);
  }

  // Bolds the text from the start through the name and the character after it.
  public final void setSpannableText(TextView textView, String boldPart, String fullText) {
    // An empty name or empty text, or a name not in the text, is shown as plain text.
    if (TextUtils.isEmpty(boldPart) || TextUtils.isEmpty(fullText)) {
      textView.setText(fullText);
      return;
    }
    SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
    int start = fullText.indexOf(boldPart);
    if (start < 0) {
      textView.setText(fullText);
      return;
    }
    // Example: in "Hi Ana, welcome" the name starts at 3, so end is 3+3+1 = 7 and "Hi Ana," is
    // bold. In "Hello Ana" the sum 6+3+1 = 10 is capped at the length 9.
    int end = Math.min(start + boldPart.length() + 1, fullText.length());
    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(ssb);
  }

  public final void boldApproved(TextView textView) {
    String text = textView.getText().toString();
    // Lower-casing makes the search case-insensitive. Only the first occurrence is bolded: "You're
    // Approved!" gives start 7 and bolds indexes 7 to 15.
    int start = text.toLowerCase().indexOf("approved");
    if (start < 0) return;
    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    ssb.setSpan(new StyleSpan(Typeface.BOLD), start, start + "approved".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textView.setText(ssb);
  }

  /**
   * Sets only labels, button texts and text styling. The values and their visibility are applied
   * later in bindCreditInfo and bindAccountDetails.
   */
  public final void bindCardDetails(ConfigManager config) {
    ThemeStyler styler = config.getStyles();
    config.getContent("apply", "approval", "creditLimit").applyToTextView(creditLimitLabelView);
    styler.applyTextOnSurface(creditLimitView);
    config.getContent("apply", "approval", "tempCreditLimit").applyToTextView(tempLimitLabelView);
    styler.applyTextOnSurface(tempLimitView);
    config.getContent("apply", "approval", "accountNumber").applyToTextView(accountNumberLabelView);
    styler.applyTextOnSurface(accountNumberView);
    config.getContent("apply", "approval", "cvv").applyToTextView(cvvLabelView);
    styler.applyTextOnSurface(cvvView);
    config.getContent("apply", "approval", "expirationDate").applyToTextView(validLabelView);
    styler.applyTextOnSurface(validView);
    config.getContent("apply", "approval", "agreementButton").applyTextAndDescription(agreementButton);
    config.getContent("apply", "approval", "riskPricingButton").applyTextAndDescription(riskPricingButton);
  }

  public void bindCreditInfo(ConfigManager config, ApprovalInfo info) {
    creditLimitView.setText(ExternalLinks.formatCurrencyString(info.getCreditLine()));
    // A null or empty temporary credit line hides the value and its label together.
    if (TextUtils.isEmpty(info.getTempCreditLine())) {
      tempLimitView.setVisibility(View.GONE);
      tempLimitLabelView.setVisibility(View.GONE);
    } else {
      tempLimitView.setText(ExternalLinks.formatCurrencyString(info.getTempCreditLine()));
      tempLimitView.setVisibility(View.VISIBLE);
      tempLimitLabelView.setVisibility(View.VISIBLE);
    }
    // The risk-based pricing button appears only when the approval carries extra details.
    if (info.getExtraDetails() == null) {
      riskPricingButton.setVisibility(View.GONE);
    } else {
      riskPricingButton.setVisibility(View.VISIBLE);
    }
    bindAccountDetails(info);
    bindRewardSection(config, info);
  }

  public void bindAccountDetails(ApprovalInfo info) {
    TempPass tempPass = info.getTempPass();
    // Without a temporary pass, all six account, CVV and expiry views are hidden, and the
    // setOptionalText calls below never run.
    if (tempPass == null) {
      accountNumberLabelView.setVisibility(View.GONE);
      accountNumberView.setVisibility(View.GONE);
      cvvLabelView.setVisibility(View.GONE);
      cvvView.setVisibility(View.GONE);
      validLabelView.setVisibility(View.GONE);
      validView.setVisibility(View.GONE);
      return;
    }
    String accountNumber = tempPass.getAccountNumber();
    if (!TextUtils.isEmpty(accountNumber)) {
      // Only the first run of 16 digits is regrouped. Fifteen digits stay unchanged, and seventeen
      // become "1234 5678 1234 56789".
      accountNumber = cardNumberPattern.matcher(accountNumber).replaceFirst("$1 $2 $3 $4");
    }
    setOptionalText(accountNumberView, accountNumberLabelView, accountNumber);
    setOptionalText(cvvView, cvvLabelView, tempPass.getCvv());
    String expiry = tempPass.getExpirationDate();
    // Falls back to the raw value when it cannot be parsed.
    String formattedExpiry = expiry;
    try {
      if (!TextUtils.isEmpty(expiry)) {
        // Converts yyyyMMdd into MM/dd/yyyy. A parse failure is swallowed, which leaves the raw
        // string in formattedExpiry.
        Date parsedDate = inputDateFormat.parse(expiry);
        // A null parse result becomes an empty string, and setOptionalText then hides the expiry
        // row.
        formattedExpiry = parsedDate == null ? "" : displayDateFormat.format(parsedDate);
      }
    } catch (Throwable ignored) {
    }
    setOptionalText(validView, validLabelView, formattedExpiry);
  }

  /**
   * Shows or hides a value and its label together, and makes both visible again when a value is
   * present, so a rebind can restore rows hidden earlier.
   */
  public static void setOptionalText(TextView valueView, TextView labelView, String text) {
    if (TextUtils.isEmpty(text)) {
      valueView.setVisibility(View.GONE);
      labelView.setVisibility(View.GONE);
      return;
    }
    valueView.setVisibility(View.VISIBLE);
    labelView.setVisibility(View.VISIBLE);
    valueView.setText(text);
  }

  /**
   * Not called from bindApproval. The caller chooses between the continue and close labels, but a
   * click on either calls closeWithAnalytics.
   */
  public void bindButton(ConfigManager config, boolean approved) {
    if (approved) {
      config.getContent("apply", "approval", "continueButton").applyToButton(callToActionButton);
    } else {
      config.getContent("apply", "approval", "closeButton").applyToButton(callToActionButton);
    }
  }

  /**
   * Applies configured labels and styling for the reward section. The offer title and subtitle are
   * hidden when their configured values are empty.
   */
  public final void bindRewardOffer(ConfigManager config) {
    ThemeStyler styler = config.getStyles();
    config.getContent("apply", "approval", "firstPurchaseDiscount", "rewardCode").applyToTextView(rewardCodeLabelView);
    setTextOrHide(config.getContent("apply", "approval", "firstPurchaseDiscount", "offerTitle").getValue(), offerTitleView);
    styler.applyTextOnSurface(offerTitleView);
    setTextOrHide(config.getContent("apply", "approval", "firstPurchaseDiscount", "offerSubtitle").getValue(), offerSubtitleView);
    styler.applyTextOnSurface(offerSubtitleView);
    styler.applyTextOnSurface(rewardCodeView);
    config.getContent("apply", "approval", "firstPurchaseDiscount", "serialNumber").applyToTextView(serialNumberLabelView);
    styler.applyTextOnSurface(serialNumberView);
    config.getContent("apply", "approval", "firstPurchaseDiscount", "expirationDate").applyToTextView(expirationDateLabelView);
    styler.applyTextOnSurface(expirationDateView);
  }

  public void bindRewardSection(ConfigManager config, ApprovalInfo info) {
    // A missing first-purchase discount hides the whole reward group, including the barcode.
    FirstPurchaseDiscount reward = info.getFirstPurchaseDiscount();
    if (reward == null) {
      rewardGroup.setVisibility(View.GONE);
      return;
    }
    rewardGroup.setVisibility(View.VISIBLE);
    setTextOrHideRow(reward.getRewardCode(), rewardCodeLabelView, rewardCodeView);
    setTextOrHideRow(reward.getExpirationDate(), expirationDateLabelView, expirationDateView);
    setTextOrHideRow(reward.getSerialNumber(), serialNumberLabelView, serialNumberView);
    setTextOrHide(reward.getRewardNumber(), rewardNumberView);

    // The barcode type comes from business rules. The barcode is shown only when that type is
    // supported and the reward number is non-empty.
    String barcodeType = config.getBusinessRules().getString("constants", "fpdBarcodeType");
    if (isBarcodeRenderable(barcodeType, reward.getRewardNumber())) {
      barcodeView.setBarcodeTypeName(reward.getRewardNumber(), barcodeType);
      barcodeView.setVisibility(View.VISIBLE);
    } else {
      barcodeView.setVisibility(View.GONE);
    }
  }

  /**
   * Only hides. With a non-empty value it sets the text but leaves the label's and value's
   * visibility unchanged, unlike setOptionalText.
   */
  public final void setTextOrHideRow(String value, TextView labelView, TextView valueView) {
    if (TextUtils.isEmpty(value)) {
      labelView.setVisibility(View.GONE);
      valueView.setVisibility(View.GONE);
      return;
    }
    valueView.setText(value);
  }

  public final void setTextOrHide(String value, TextView textView) {
    if (TextUtils.isEmpty(value)) {
      textView.setVisibility(View.GONE);
      return;
    }
    textView.setText(value);
  }

  public final boolean isBarcodeRenderable(String type, String barcodeValue) {
    // The emptiness check runs first, so isSupportedBarcode never receives null.
    if (TextUtils.isEmpty(type) || !isSupportedBarcode(type)) return false;
    return !TextUtils.isEmpty(barcodeValue);
  }

  public final boolean isSupportedBarcode(String type) {
    // Lower-casing lets values such as "QR" or "Code128" match. Any type not in this list returns
    // false.
    switch (type.toLowerCase()) {
      case "qr":
      case "pdf417":
      case "datamatrix":
      case "code128":
      case "code39":
      case "itf":
      case "upc":
      case "coupon1d":
      case "coupon2d":
        return true;
      default:
        return false;
    }
  }

  public void setListener(ApprovedPresenter callback) {
    this.callback = callback;
  }

  private void onLegalPhoneClicked(View view) {
    if (callback != null) {
      // Passes the button's displayed text, which is the phone number that bindApproval chose from
      // the product type.
      callback.onCallSupport(legalPhoneButton.getText().toString());
    }
  }

  private void onRiskPricingClicked(View view) {
    if (callback != null) {
      callback.onRiskBasedPricing();
    }
  }

  private void onRegisterClicked(View view) {
    if (callback != null) {
      callback.onRegisterExpedited();
    }
  }

  private void onAgreementClicked(View view) {
    if (callback != null) {
      callback.onViewAgreement();
    }
  }

  private void onCallToActionClicked(View view) {
    if (callback != null) {
      callback.closeWithAnalytics();
    }
  }

}
