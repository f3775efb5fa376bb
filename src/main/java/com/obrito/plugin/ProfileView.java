/*
 * A LinearLayout that shows an applicant profile with contact, address and income values partly
 * hidden behind asterisks. The constructor inflates the layout and wires the three edit links to
 * the controller. bindProfile then fills and themes each text view from ConfigManager content and
 * an ApplicantProfile, hiding rows whose values are empty or zero. The mask helpers are plain
 * string functions that bindProfile applies field by field. setListener must be called before any
 * edit link is tapped, because the click lambdas read the listener field at tap time.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class ProfileView extends LinearLayout {

  public TextView profileName;
  public TextView contactInfoTitle;
  public TextView contactInfoEdit;
  public TextView email;
  public TextView cell;
  public TextView homePhone;
  public TextView workPhone;
  public TextView addressTitle;
  public TextView addressEdit;
  public TextView address1;
  public TextView address2;
  public TextView cityState;
  public TextView zipCode;
  public TextView incomeTitle;
  public TextView incomeEdit;
  public TextView income;

  /**
   * Read by the edit-link lambdas when a link is tapped, not when the lambdas are created, so it
   * can be set after inflation but must be set before the first tap.
   */
  public ProfileViewController listener;

  public ProfileView(Context context) {
    super(context);
    inflateViews(context);

  }

  public final String maskEmail(String stringToMask) {
    String[] parts = stringToMask.split("@");
    // An empty string, or one starting with "@", has an empty local part and yields an empty
    // result.
    if (null == parts[0] || parts[0].equals("")) {
      return "";
    } else {
      int maskedLocalLength = parts[0].length() - 2;
      // A local part of one or two characters leaves nothing to hide, so the address is returned
      // whole.
      if (maskedLocalLength <= 0) {
        return stringToMask;
      }
      StringBuilder maskedLocal = new StringBuilder(maskedLocalLength);

      for (int i = 0; i < maskedLocalLength; i++) {
        maskedLocal.append("*");
      }

      // Resumes at index 1 + stars, which is the last local character, so that character, the "@"
      // and the domain follow the stars unchanged.
      return stringToMask.substring(0, 1) + maskedLocal.toString()
          + stringToMask.substring(1 + maskedLocalLength);
    }
  }

  /**
   * Keeps the first startIndexToMask characters and turns each later character except a space or
   * "$" into "*". Example: "123 Main St" with index 3 gives "123 **** **". A non-empty input must
   * be at least startIndexToMask long, or substring throws.
   */
  public final String maskAfter(String stringToMask, int startIndexToMask) {
    if (stringToMask.isEmpty()) {
      return stringToMask;
    }
    String firstPart = stringToMask.substring(0, startIndexToMask);
    String maskedLast = stringToMask
        .substring(startIndexToMask)
        .replaceAll("[^ $]", "*");

    return firstPart + maskedLast;
  }

  /**
   * Each match becomes a single "*", whatever its length, so patterns that match several
   * characters shorten the text.
   */
  public final String maskMatches(String stringToMask, String regex) {
    return stringToMask.replaceAll(regex, "*");
  }

  public final void inflateViews(Context context) {
    // Inflates with attachToRoot true, so the layout's views become children of this view and the
    // findViewById calls below can find them right away.
    LayoutInflater.from(context).inflate(R.layout.sypi_view_profile_view, this, true);
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    profileName = findViewById(R.id.profileName);
    contactInfoTitle = findViewById(R.id.contactInfoTitle);
    contactInfoEdit = findViewById(R.id.contactInfoEditViewProfile);
    email = findViewById(R.id.email);
    cell = findViewById(R.id.cell);
    homePhone = findViewById(R.id.homePhone);
    workPhone = findViewById(R.id.workPhone);
    addressTitle = findViewById(R.id.addressTitle);
    addressEdit = findViewById(R.id.addressEditViewProfile);
    address1 = findViewById(R.id.address1);
    address2 = findViewById(R.id.address2);
    cityState = findViewById(R.id.cityState);
    zipCode = findViewById(R.id.zipCode);
    incomeTitle = findViewById(R.id.incomeTitle);
    incomeEdit = findViewById(R.id.incomeEditViewProfile);
    income = findViewById(R.id.income);

    // Each edit link reports a fixed section name to the controller.
    contactInfoEdit.setOnClickListener(view -> {
      listener.onSectionSelected("contact information");
    });
    addressEdit.setOnClickListener(view -> {
      listener.onSectionSelected("address");
    });
    incomeEdit.setOnClickListener(view -> {
      listener.onSectionSelected("annual net income");
    });
  }

  /**
   * Exactly ten digits are first regrouped 3-3-4 with spaces. Then each digit that has at least
   * four more digits after it becomes "*", so only the last four digits stay readable. Example:
   * "5551234567" becomes "555 123 4567" and then "*** *** 4567". Inputs of any other length are
   * not regrouped but are masked the same way.
   */
  public final String formatPhone(String stringToMask) {
    String formatted = stringToMask.replaceAll("^(\\d{3})(\\d{3})(\\d{4})$", "$1 $2 $3");
    return maskMatches(formatted, "\\d(?=(?:\\D*\\d){4})");
  }

  public void setListener(ProfileViewController listener) {
    this.listener = listener;
  }

  public void bindProfile(ConfigManager config, ApplicantProfile profile) {
    ThemeStyler theme = config.getStyles();
    profileName.setText(String.format("%s %s", profile.getFirstName(), profile.getLastName()));

    contactInfoEdit.setTextColor(theme.getPrimaryColor());
    contactInfoTitle.setText(config
        .getContent("profile", "home", "contactInfoLabel").getValue());
    contactInfoTitle.setTextColor(theme.getOnBackgroundColor());

    // With no contact value at all, the edit link uses the add-button text; the per-field checks
    // below hide each empty row.
    if (profile.getEmail().isEmpty() && profile.getMobilePhoneNumber().isEmpty()
        && profile.getHomePhoneNumber().isEmpty() && profile.getWorkPhoneNumber().isEmpty()) {
      contactInfoEdit.setText(config.getContent("profile", "home", "addButton").getValue());
      email.setVisibility(View.GONE);
      cell.setVisibility(View.GONE);
      homePhone.setVisibility(View.GONE);
      workPhone.setVisibility(View.GONE);
    } else {
      contactInfoEdit
          .setText(config.getContent("profile", "home", "viewEditButton").getValue());
    }

    if (profile.getEmail().isEmpty()) {
      email.setVisibility(View.GONE);
    } else {
      email.setText(String.format("Email: %s", maskEmail(profile.getEmail())));
      email.setTextColor(theme.getOnBackgroundColor());
      // Values are drawn at 60% opacity, while the section titles keep full opacity.
      email.setAlpha(0.6F);
    }
    if (profile.getMobilePhoneNumber().isEmpty()) {
      cell.setVisibility(View.GONE);
    } else {
      cell.setText(String.format("Mobile: %s", formatPhone(profile.getMobilePhoneNumber())));
      cell.setTextColor(theme.getOnBackgroundColor());
      cell.setAlpha(0.6F);
    }
    if (profile.getHomePhoneNumber().isEmpty()) {
      homePhone.setVisibility(View.GONE);
    } else {
      homePhone.setText(String.format("Home: %s", formatPhone(profile.getHomePhoneNumber())));
      homePhone.setTextColor(theme.getOnBackgroundColor());
      homePhone.setAlpha(0.6F);
    }
    if (profile.getWorkPhoneNumber().isEmpty()) {
      workPhone.setVisibility(View.GONE);
    } else {
      workPhone.setText(String.format("Work: %s", formatPhone(profile.getWorkPhoneNumber())));
      workPhone.setTextColor(theme.getOnBackgroundColor());
      workPhone.setAlpha(0.6F);
    }

    addressEdit.setTextColor(theme.getPrimaryColor());
    addressTitle.setText(config.getContent("profile", "home", "addressLabel").getValue());

    if (profile.getAddress1().isEmpty()) {
      addressEdit.setText(config.getContent("profile", "home", "addButton").getValue());
      address1.setVisibility(View.GONE);
      address2.setVisibility(View.GONE);
      cityState.setVisibility(View.GONE);
      zipCode.setVisibility(View.GONE);
    } else {
      addressEdit.setText(config.getContent("profile", "home", "viewEditButton").getValue());

      // The number of leading characters left visible depends on the first word. Example: "1 Elm
      // St" has a one-character first word, so 4 are kept and it shows "1 El* **". "221B Baker"
      // has a longer first word, so 3 are kept and it shows "221* *****".
      int maskStartIndex = profile.getAddress1().split(" ")[0].length() == 1 ? 4 : 3;

      // Addresses of three characters or fewer are shown whole. For longer ones the index is at
      // most 4 and never exceeds the length, so maskAfter stays in range.
      maskStartIndex = profile.getAddress1().length() <= 3  ? profile.getAddress1().length() : maskStartIndex;
      address1.setText(maskAfter(profile.getAddress1(), maskStartIndex));
      address1.setTextColor(theme.getOnBackgroundColor());
      address1.setAlpha(0.6F);

      if (profile.getAddress2().isEmpty()) {
        address2.setVisibility(View.GONE);
      } else {
        // Same rule as for the first address line.
        int address2MaskStartIndex = profile.getAddress2().split(" ")[0].length() == 1 ? 4 : 3;
        address2MaskStartIndex = profile.getAddress2().length() <= 3  ? profile.getAddress2().length()
            : address2MaskStartIndex;
        address2.setText(maskAfter(profile.getAddress2(), address2MaskStartIndex));
        address2.setTextColor(theme.getOnBackgroundColor());
        address2.setAlpha(0.6F);
      }

      // The city keeps its first two characters and the territory its first one; maskAfter needs
      // each to be empty or at least that long.
      cityState.setText(String.format("%s, %s",
          maskAfter(profile.getCity(), 2), maskAfter(profile.getTerritory(), 1)));
      cityState.setTextColor(theme.getOnBackgroundColor());
      cityState.setAlpha(0.6F);
      // The zip must have at least three characters, or maskFirstThree throws from substring.
      zipCode.setText(maskFirstThree(profile.getZip()));
      zipCode.setTextColor(theme.getOnBackgroundColor());
      zipCode.setAlpha(0.6F);
    }

    incomeEdit.setTextColor(theme.getPrimaryColor());
    incomeTitle.setText(config.getContent("profile", "home", "incomeLabel").getValue());

    // An income of 0 is treated as not provided, and the row is hidden.
    if (profile.getAnnualNetIncome() == 0) {
      incomeEdit.setText(config.getContent("profile", "home", "addButton").getValue());
      income.setVisibility(View.GONE);
    } else {
      incomeEdit.setText(config.getContent("profile", "home", "viewEditButton").getValue());
      NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
      // The amount is divided by 100, grouped with US separators, and then every digit is masked.
      // Example: 5000000 gives 50000, then "50,000", then "$**,***", so only the digit count and
      // the grouping remain visible.
      final String formattedAmount = format.format(profile.getAnnualNetIncome() / 100);
      income.setText(String.format("$%s", maskMatches(formattedAmount, "\\d")));
      income.setTextColor(theme.getOnBackgroundColor());
      income.setAlpha(0.6F);
    }
  }

  /**
   * Stars any letter, digit or underscore among the first three characters and keeps the rest
   * unchanged. Example: "12345" becomes "***45". Input shorter than three characters throws
   * StringIndexOutOfBoundsException from substring.
   */
  public final String maskFirstThree(String stringToMask) {
    String rest = stringToMask.substring(3);
    String maskedFirst = stringToMask
        .substring(0, 3)
        .replaceAll("\\w", "*");

    return maskedFirst + rest;
  }

}
