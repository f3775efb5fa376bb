/*
 * A vertical bottom menu made of a title and a RecyclerView list of MenuItem2 rows. Every
 * constructor ends in initViews, which inflates the layout and creates the MenuAdapter. setItems
 * feeds the adapter's list, and MenuItemViewHolder gives each row its id, label, icon and click
 * callback. applyTheme only stores textColor, and applyTitleColor applies it when setTitleText
 * runs or a row is bound. So the theme must be applied before those calls to affect them.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BottomMenuView extends LinearLayout {

    /**
     * Read in onBindViewHolder, so each row keeps the listener that was set when it was bound. Set
     * it before items are shown.
     */
    public OnMenuItemClickListener listener;
    public TextView titleView;
    public MenuAdapter adapter;
    /**
     * Stays null until applyTheme runs. While it is null, applyTitleColor leaves the layout's text
     * color alone.
     */
    public Integer textColor;


    public BottomMenuView(Context context) {
        this(context, null);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_bottom_menu, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);
        // A fixed id lets the enclosing screen find this view with findViewById.
        setId(R.id.sypi_bottomMenu);

        titleView = findViewById(R.id.sypi_bottom_menu_title);

        adapter = new MenuAdapter();
        RecyclerView recyclerView = findViewById(R.id.sypi_bottom_menu_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        applyTitleColor(titleView);
        // Hides the title for both null and empty text, so the list moves up.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<MenuItem2> items) {
        // Appends rather than replaces, so a second call adds its items after the existing ones,
        // duplicates included. A null list is ignored.
        if (null != items) {
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does not recolor the title or any row already bound. Only later setTitleText calls and row
     * binds pick up the color.
     */
    public void applyTheme(ConfigManager config) {
        ThemeStyler styles = config.getStyles();
        textColor = styles.getOnSurfaceColor();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public final void applyTitleColor(TextView titleView) {
        if (textColor != null) {
            titleView.setTextColor(textColor);
        }
    }

    /**
     * With the two-argument constructor iconRes stays 0, and bind passes 0 to
     * setCompoundDrawablesWithIntrinsicBounds, so that row shows no icon.
     */
    public static class MenuItem2 implements Serializable {
        public int id;
        public String label;
        public int iconRes;

        public MenuItem2(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public MenuItem2(int id, String label, int iconRes) {
            this.id = id;
            this.label = label;
            this.iconRes = iconRes;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    public interface OnMenuItemClickListener {
        void onItemClick(MenuItem2 item);
    }

    /**
     * An inner class, so it uses the enclosing view's context, listener and applyTitleColor.
     */
    public class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        public final List<MenuItem2> items = new ArrayList<>();

        @NonNull
        @Override
        public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(BottomMenuView.this.getContext());
            View itemView = inflater.inflate(R.layout.sypi_bottom_menu_item, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public View itemRoot;
        public TextView nameView;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRoot = itemView;
            nameView = itemView.findViewById(R.id.sypi_menu_item_name);
        }

        public void bind(MenuItem2 item, OnMenuItemClickListener listener) {
            // The row view takes the item's id, so the clicked row can be told apart by id.
            itemRoot.setId(item.getId());
            nameView.setText(item.getLabel());
            applyTitleColor(nameView);
            // The icon goes in the start (left) slot and the other three slots are cleared.
            nameView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0,0);
            itemRoot.setOnClickListener(v -> listener.onItemClick(item));
        }
    }
}
