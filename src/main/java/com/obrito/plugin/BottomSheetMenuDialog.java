/*
 * Shows a menu as a bottom sheet. BottomSheetMenuBuilder collects items and a title, and build
 * passes them with the background color to newInstance, which stores them in the fragment
 * arguments. setupDialog reads the arguments back and builds a BottomMenuView. A tap posts the
 * chosen item to DialogBus and dismisses; once the dialog shows, the sheet is expanded and its
 * peek height set to the menu's height.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.LinkedList;

public class BottomSheetMenuDialog extends SessionTimeoutDialog {

    /**
     * Fluent builder whose items keep insertion order. backgroundColor stays white because no
     * builder method changes it.
     */
    public static class BottomSheetMenuBuilder {
        public LinkedList<BottomMenuView.MenuItem2> items;
        public String title;
        public int backgroundColor = Color.WHITE;

        public BottomSheetMenuBuilder() {
            items = new LinkedList<>();
        }

        public BottomSheetMenuBuilder addItem(int id, String label, @DrawableRes int icon) {
            items.add(new BottomMenuView.MenuItem2(id, label, icon));
            return this;
        }

        public BottomSheetMenuBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomSheetMenuDialog build() {
            return newInstance(items, title, backgroundColor);
        }
    }


    private static final String ITEMS_KEY = "sypi.bottom.sheet.items.key";
    private static final String TITLE_KEY = "sypi.bottom.sheet.title.text.key";
    private static final String BG_COLOR_KEY = "sypi.bottom.sheet.background.color.key";

    /**
     * Items are required, and a null list throws IllegalArgumentException; title may be null. The
     * LinkedList is stored as a Serializable argument, so it is available again in setupDialog.
     */
    public static BottomSheetMenuDialog newInstance(LinkedList<BottomMenuView.MenuItem2> items,
                                                    String title, @ColorInt int color) {
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog();
        Bundle args = new Bundle();
        if (items != null) {
            args.putSerializable(ITEMS_KEY, items);
        } else {
            throw new IllegalArgumentException("Arguments can't be null");
        }
        args.putString(TITLE_KEY, title);
        args.putInt(BG_COLOR_KEY, color);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras instead of the fragment's defaults.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Bundle args = getArguments();
        // Without arguments the dialog gets no content view.
        if (args != null) {
            BottomMenuView menu = new BottomMenuView(getContext());
            menu.setTitleText(args.getString(TITLE_KEY));
            LinkedList<BottomMenuView.MenuItem2> items =
                    (LinkedList<BottomMenuView.MenuItem2>) args.getSerializable(ITEMS_KEY);
            menu.setItems(items);
            menu.setOnMenuItemClickListener(item -> {
                // The tapped item goes to DialogBus with no extra data, then the sheet closes.
                DialogBus.post(item, null);
                dismiss();
            });

            Drawable drawable = getContext().getResources().getDrawable(R.drawable.sypi_bottom_sheet_background);
            menu.setBackground(drawable);
            menu.setBackgroundTintList(ColorStateList.valueOf(args.getInt(BG_COLOR_KEY)));
            // 16dp of padding at the top only.
            int padding = (int) ViewUtils.dpToPx(16.0F);
            menu.setPadding(0, padding, 0, 0);
            dialog.setContentView(menu);
            ((View) menu.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Runs once the dialog is shown, after layout, so menu.getHeight returns the measured
            // height used as peek height.
            dialog.setOnShowListener(dialog1 -> {
                View bottomSheetView = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(menu.getHeight());
            });

        }
    }
}
