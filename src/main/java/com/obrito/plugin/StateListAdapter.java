/*
 * Backs an adapter view with a list of strings, each row a single TextView, and has a masked mode
 * that hides every entry. The items list doubles as the lock for its own contents and for the
 * masked flag and maskText, so getView, getItem and the setters see one consistent state across
 * threads. Once setMaskText is given non-empty text, every row shows a placeholder and getItem
 * returns the mask text for any position.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

public class StateListAdapter extends ItemListAdapter<String> implements Filterable {

    /**
     * Starts null and is set only by applyStyle, so rows drawn before applyStyle get a null colour
     * list.
     */
    public ColorStateList textColor = null;

    public String maskText = "";

    public boolean masked = false;

    public StateListAdapter(Context context) {
        super(context);
    }

    public void applyStyle(ConfigManager config, Context context) {
        ThemeStyler styler = config.getStyles();
        // The same on-surface colour is given for both states, so a row's colour does not change
        // with its state.
        textColor = ThemeStyler.createColorStateList(
                styler.getOnSurfaceColor(), styler.getOnSurfaceColor());
    }

    /**
     * Replaces the contents under the lock, then notifies outside it; the elements are copied in,
     * so later changes to the passed list do not show here.
     */
    public void setItems(List<String> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                return null;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {

            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are recycled: a passed-in convertView is reused and only its text and colour
            // are reset. The cast to TextView in both branches assumes the layout's root is a
            // TextView.
            convertView = inflater.inflate(R.layout.sypi_item_state_displayed, parent, false);
        }

        boolean masked;
        synchronized (items) {
            masked = this.masked;
        }
        // While masked, every row shows the same fixed placeholder in the themed colour; maskText
        // holds the real value.
        if (masked) {
            TextView text = (TextView) convertView;
            text.setTextColor(textColor);
            text.setText("**");
            return text;
        }

        bindView(position, convertView);
        return convertView;
    }

    @Override
    public String getItem(int position) {
        synchronized (items) {
            if (masked) {
                return maskText;
            }

            // Negative or past-the-end positions return null instead of throwing; while masked,
            // even those positions return maskText.
            if (position < 0 || position >= items.size()) {
                return null;
            }

            return items.get(position);
        }
    }

    //  Public Methods

    public void setMaskText(String maskText) {
        // Null or empty text leaves the mask state unchanged, so this method cannot clear the
        // mask.
        if (!TextUtils.isEmpty(maskText)) {
            synchronized (items) {
                this.maskText = maskText;
                masked = true;
            }
            notifyDataSetChanged();
        }
    }

    public int indexOfIgnoreCase(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }

        synchronized (items) {
            for (int i = 0, n = items.size(); i < n; i++) {
                // Returns the first match, so with "Ohio" and "OHIO" both present, searching for
                // "ohio" gives the earlier index; null or empty input returns -1 without scanning.
                if ( value.compareToIgnoreCase(items.get(i)) == 0) {
                    return i;
                }
            }
            return -1;
        }
    }

    public final void bindView(int position, View view) {
        // Goes through getItem, so a position out of range sets null text on the row.
        String value = getItem(position);
        TextView text = (TextView) view;
        text.setTextColor(textColor);
        text.setText(value);
    }

    public boolean isMasked() {
        synchronized (items) {
            return masked;
        }
    }
}
