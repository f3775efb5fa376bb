package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the list of menu items shown on the SDK more page, and handles
 * delegating user interactions on those menu items.
 */
public class MoreMenuView extends RecyclerView {

    public MorePresenter listener;
    public MenuAdapter adapter;
    /**
     * Shared by every adapter this view creates; it reads the current presenter at click time, so
     * a presenter set after setSession still receives clicks, and clicks before any presenter is
     * set are dropped.
     */
    public OnMenuItemClickListener itemClickListener = new OnMenuItemClickListener() {
        @Override
        public void onItemClick(MenuItem item) {
            if (listener != null) {
                listener.onItemClicked(item);
            }
        }
    };

    /**
     * Creates a new instance, configured with default visuals and layout.
     *
     * @param context the context.
     */
    public MoreMenuView(Context context) {
        this(context, null);
    }

    /**
     * Creates a new instance, configured with default visuals and layout.
     *
     * @param context the context.
     * @param attrs   the attribute set.
     */
    public MoreMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance, configured with default visuals and layout.
     *
     * @param context  the context.
     * @param attrs    the attribute set.
     * @param defStyle the style attribute to apply.
     */
    public MoreMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Items stack vertically in a single column; no other layout manager is ever set here.
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Specifies the presenter responsible for handling user actions triggered
     * by interacting with items in this view.
     *
     * @param listener the menu presenter.
     */
    public void setListener(MorePresenter listener) {
        this.listener = listener;
    }

    /**
     * Sets up this view using the provided active session.
     *
     * @param session the session to bind to.
     */
    public void setSession(ConfigManager session) {
        // A null session still gets a working, empty adapter; only the styled background is
        // skipped.
        if (session != null) {
            session.getStyles().applyBackground(this);
        }

        // Each call replaces the adapter and starts it empty, so any items shown before are lost
        // until setItems is called again.
        adapter = new MenuAdapter(session, itemClickListener);
        setAdapter(adapter);
        adapter.setItems(new ArrayList<MenuItem>());
    }

    /**
     * Sets the items that should be shown on the menu.
     *
     * @param options the menu options.
     */
    public void setItems(List<MenuItem> options) {
        // Throws NullPointerException if setSession has not been called yet, because the adapter
        // only exists after it.
        adapter.setItems(options);
    }

    /**
     * Declaration order is not the display order; the caller passes the list to show. Entries with
     * icon 0 show no icon, and isHeader entries render as the version footer instead of a tappable
     * row.
     */
    public enum MenuItem {
        ITEM_VIEW_PROFILE("View Profile", R.id.moreViewProfile,
                R.drawable.ic__sypi_profile, true, false),
        ITEM_NOTIFICATIONS("Notification settings", R.id.moreNotifications,
                R.drawable.ic_sypi_ic_menu_notification, true, false),

        ITEM_LOGIN_SETTINGS("Log In Settings", R.id.moreLoginSettings,
                R.drawable.ic_sypi_ic_menu_lock, true, false),
        ITEM_BIOMETRICS("Biometrics", R.id.moreBiometrics,
                R.drawable.ic_sypi_ic_menu_biometrics, true, false),
        ITEM_FREEZE_CARD("Freeze Account", R.id.freezeAccount,
                R.drawable.ic_sypi_snowflake, true, false),
        ITEM_WALLETS("Wallet Settings", R.id.wallets,
                R.drawable.ic_sypi_wallets, true, false),
        ITEM_TERMS("Terms & Conditions", R.id.moreTermsAndCond,
                R.drawable.ic_sypi_ic_menu_tc, true, false),
        ITEM_PRIVACY("Privacy policy", R.id.morePrivacyPolicy,
                R.drawable.ic_sypi_ic_menu_privacy_policy, true, false),
        ITEM_CONTACT("Contact us", R.id.moreContactUs,
                R.drawable.ic_sypi_ic_menu_mail, true, false),
        ITEM_LOGOUT("Log out", R.id.moreLogout,
                R.drawable.ic_sypi_ic_menu_logout, false, false),

        ITEM_TEST_PUSH_NOTIFICATION("Test Push Notification", 0, 0, false, false),
        ITEM_COPY_DEVICE_ID("Copy Device Identifier", 0, 0, false, false),

        // Header / non-interactive
        ITEM_VERSION("", 0, 0, false, true);


        /**
         * Left non-final, unlike the other fields, so the title can be changed at runtime; because
         * enum constants are singletons, any change applies everywhere the item is shown.
         */
        public String title;
        public final int iconResId;
        public final boolean hasCaret;
        public final boolean isHeader;

        /**
         * The id argument is accepted but never stored.
         */
        MenuItem(String title, int id, int iconResId, boolean hasCaret, boolean isHeader) {
            this.title = title;
            this.iconResId = iconResId;
            this.hasCaret = hasCaret;
            this.isHeader = isHeader;
        }

        /**
         * Returns true if the provided {@link MenuItem} has a caret.
         *
         * @param item the menu item.
         * @return true if the menu item has a caret.
         */
        public static boolean isCaretVisible(MenuItem item) {
            return item.hasCaret;
        }
    }

    /**
     * Contract describing objects capable of handling menu item click events
     * passed by a {@link MoreMenuView}.
     */
    public interface OnMenuItemClickListener {
        /**
         * Invoked when a user taps a particular item on the menu.
         *
         * @param item the menu item selected by the user.
         */
        void onItemClick(MenuItem item);
    }

    public static class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int ITEM_MENU = 1;
        private final static int ITEM_VERSION = 2;

        public final ConfigManager session;
        public final OnMenuItemClickListener clickListener;
        /**
         * Starts as an immutable empty list, so getItemCount is 0 before setItems, never a
         * NullPointerException.
         */
        public List<MenuItem> items = Collections.emptyList();

        public MenuAdapter(ConfigManager session, OnMenuItemClickListener clickListener) {
            this.session = session;
            this.clickListener = clickListener;
        }

        /**
         * The list is kept by reference, not copied, and every row is rebound on each call.
         */
        public void setItems(List<MenuItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header items map to the version row type; every other item maps to the tappable menu
            // row type.
            return items.get(position).isHeader ? ITEM_VERSION : ITEM_MENU;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            // Version rows need no binding because their text is set once when the holder is
            // created.
            if (itemType == ITEM_MENU) {
                ((MenuItemViewHolder) holder).bind(items.get(position), clickListener);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RecyclerView.ViewHolder vh;
            if (viewType == ITEM_MENU) {
                View view = inflater.inflate(R.layout.sypi_layout_more_menu_item, parent, false);
                vh = new MenuItemViewHolder(view);
                if (session != null) {
                    session.getStyles().applyImageTint(((MenuItemViewHolder)vh).icon, "onBackground");
                    session.getStyles().applyTextColor(((MenuItemViewHolder)vh).label, "onBackground");
                }
            } else {
                // The session is passed through unchecked, and VersionViewHolder calls getContent
                // on it, so a header item with a null session throws.
                vh = new VersionViewHolder(new TextView(parent.getContext()), session);
                if (session != null) {
                    session.getStyles().applyTextColor(((TextView)vh.itemView), "onBackground");
                }
            }
            return vh;
        }
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public TextView label;
        public ImageView icon;
        public ImageView caret;

        public MenuItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            label = itemView.findViewById(R.id.label);
            icon = itemView.findViewById(R.id.icon);
            caret = itemView.findViewById(R.id.caret);
        }

        public void bind(final MenuItem item, final OnMenuItemClickListener clickListener) {
            label.setText(item.title);
            icon.setImageResource(item.iconResId);
            // Rows are recycled, so the caret visibility must be set on every bind in both
            // directions.
            caret.setVisibility(MenuItem.isCaretVisible(item) ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind so a recycled row dispatches its current
            // item, not the one it was first bound to.
            itemView.setOnClickListener(v -> dispatchClick(clickListener, item, v));
        }

        public static void dispatchClick(OnMenuItemClickListener listener, MenuItem data, View v) {
            listener.onItemClick(data);
        }
    }

    public static class VersionViewHolder extends RecyclerView.ViewHolder {
        public VersionViewHolder(View itemView, ConfigManager session) {
            super(itemView);

            TextView label = ((TextView)itemView);

            // Apply layout.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Example: on a density-2.0 screen, 24dp gives 48px top and bottom.
            final int verticalMargin = (int) ViewUtils
                    .dpToPx(24f);
            int horizontalMargin = label.getResources().getDimensionPixelSize(R.dimen.sypi_margin_horizontal);
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            label.setLayoutParams(params);
            // This call requires API level 23 or higher.
            label.setTextAppearance(R.style.sypi_footnote);

            // Display the version.
            LocalizedText version = session.getContent("more", "menu", "versionName");
            String txtVersion = version.getValue();
            VersionTextFormatter.setVersionText(label, txtVersion);
        }
    }
}
