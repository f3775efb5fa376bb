/*
 * A scrolling screen of optional help text above a list of contact blocks, each built from a
 * ContactInfo parsed from JSON. populateContacts inflates one ContactBlockViews per contact.
 * buildContactBlock fills the block's label, phone, email and website rows with theme colors and
 * link styling. Taps go to the ContactUsPresenter given to setListener and are ignored while it is
 * null.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;

import java.util.List;

public class ContactView extends NestedScrollView {

    public TextView helpText;
    public LinearLayout contactList;
    /**
     * May be null. Each click handler checks it before calling it.
     */
    public ContactUsPresenter listener;

    public ContactView(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_contact, this, true);
        helpText = findViewById(R.id.helpText);
        contactList = findViewById(R.id.contactList);
    }

    public void setListener(ContactUsPresenter listener) {
        this.listener = listener;
    }

    public void applyTheme(ConfigManager config) {
        ThemeStyler styler = config.getStyles();
        styler.applyBackground(this);
        styler.applyTextOnSurface(helpText);
    }

    /**
     * The contacts list must not be null. Blocks are added after any children already in
     * contactList, so calling this twice shows every contact twice.
     */
    public void populateContacts(ConfigManager settings, List<ContactInfo> contacts, String helpText) {
        // help text
        if (TextUtils.isEmpty(helpText)) {
            this.helpText.setText("");
            this.helpText.setVisibility(GONE);
        } else {
            this.helpText.setText(helpText);
            this.helpText.setVisibility(VISIBLE);
        }
        // contacts
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ContactInfo contact : contacts) {
            ContactBlockViews views = new ContactBlockViews(inflater, contactList);
            contactList.addView(buildContactBlock(settings, views, contact));
        }
    }

    /**
     * Returns the block's root without attaching it, and the caller adds it. In the shown code
     * applyLinkStyle is the only thing that makes the phone, email and link rows visible. A row
     * with no value keeps its layout visibility and gets no click listener.
     */
    public final View buildContactBlock(ConfigManager settings, ContactBlockViews views, ContactInfo contactInfo) {
        Resources res = getResources();
        ThemeStyler styler = settings.getStyles();

        int linkColor = styler.getAccentColor();

        // Label
        styler.applyTextOnSurface(views.labelView);
        views.labelView.setText(contactInfo.label);
        // Phone
        styler.applyTextOnSurface(views.phoneView);
        String phone = contactInfo.phone;
        if (!TextUtils.isEmpty(phone)) {
            // Styling starts at index 7 of the formatted string, so the text before it stays
            // plain. The formatted text must therefore be at least 7 characters long.
            applyLinkStyle(res, views.phoneView, phone, R.string.sypi_more_contact_us_phone_x, linkColor, 7);
            views.phoneView.setOnClickListener(v -> onPhoneClicked(phone, v));
        }
        // Email
        styler.applyTextOnSurface(views.emailView);
        String email = contactInfo.email;
        if (!TextUtils.isEmpty(email)) {
            applyLinkStyle(res, views.emailView, email, R.string.sypi_more_contact_us_email_x, linkColor, 7);
            views.emailView.setOnClickListener(v -> onEmailClicked(email, v));
        }
        // Link
        styler.applyTextOnSurface(views.linkView);
        String linkText = contactInfo.linkText;
        String linkUrl = contactInfo.linkUrl;
        // The row depends on linkUrl, but it shows linkText. If linkText is empty, applyLinkStyle
        // returns without change, yet the click listener below is still attached.
        if (!TextUtils.isEmpty(linkUrl)) {
            // Start 0 styles the whole formatted website text as the link.
            applyLinkStyle(res, views.linkView, linkText, R.string.sypi_more_contact_us_website_label, linkColor, 0);
            views.linkView.setOnClickListener(v -> onWebsiteClicked(linkUrl, v));
        }

        return views.root;
    }

    private void onPhoneClicked(String phone, View view) {
        if (this.listener == null) return;
        this.listener.onPhoneTapped(phone);
    }

    private void onEmailClicked(String email, View view) {
        if (this.listener == null) return;
        this.listener.onEmailTapped(email);
    }

    void onWebsiteClicked(String url, View view) {
        if (this.listener == null) return;
        // Website taps go to onAddressTapped with the URL, not the link text.
        this.listener.onAddressTapped(url);
    }

    // Styles the text from linkStart to the end as a bold, colored, underlined link
    public final void applyLinkStyle(Resources res, TextView textView, String linkText, int linkFormatId, int color, int linkStart) {
        // Returns before String.format, leaving the view's text and visibility unchanged.
        if (TextUtils.isEmpty(linkText)) return;
        // linkText is placed into the resource's format pattern, and the span end is taken from
        // the formatted length.
        String linkLabel = String.format(res.getString(linkFormatId), linkText);
        SpannableString text2 = new SpannableString(linkLabel);
        int linkEnd = text2.length();
        text2.setSpan(new StyleSpan(Typeface.BOLD), linkStart, linkEnd, 0);
        text2.setSpan(new ForegroundColorSpan(color), linkStart, linkEnd, 0);
        text2.setSpan(new UnderlineSpan(), linkStart, linkEnd, 0);
        textView.setText(text2);
        textView.setVisibility(VISIBLE);
    }


    /**
     * Each field is assigned only when its JSON value is non-empty, so a missing or empty entry
     * leaves that field null.
     */
    public static class ContactInfo {
        public String label;
        public String phone;
        public String email;
        public String linkText;
        public String linkUrl;

        public ContactInfo(JsonObject jsonObject) {
            String label = JsonUtils.getStringOrEmpty(jsonObject, "label");
            if (!TextUtils.isEmpty(label)) this.label = label;

            String phone = JsonUtils.getStringOrEmpty(jsonObject, "phone");
            if (!TextUtils.isEmpty(phone)) this.phone = phone;

            String email = JsonUtils.getStringOrEmpty(jsonObject, "email");
            if (!TextUtils.isEmpty(email)) this.email = email;

            String linkText = JsonUtils.getStringOrEmpty(jsonObject, "link_text");
            if (!TextUtils.isEmpty(linkText)) this.linkText = linkText;

            String linkUrl = JsonUtils.getStringOrEmpty(jsonObject, "link_url");
            if (!TextUtils.isEmpty(linkUrl)) this.linkUrl = linkUrl;
        }
    }

    public static class ContactBlockViews {
        public final View root;
        public final TextView labelView;
        public final TextView phoneView;
        public final TextView emailView;
        public final TextView linkView;

        public ContactBlockViews(LayoutInflater inflater, ViewGroup container) {
            // Inflated with attachToRoot false, so layout params come from the container but the
            // block is not added to it.
            root = inflater.inflate(R.layout.sypi_contact_block, container, false);
            labelView = root.findViewById(R.id.sypi_contact_block_text_label);
            phoneView = root.findViewById(R.id.sypi_contact_block_text_phone);
            emailView = root.findViewById(R.id.sypi_contact_block_text_email);
            linkView = root.findViewById(R.id.sypi_contact_block_link_text);
        }
    }
}
