package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapted {@link BaseAdapter} that support appending and adding elements.
 * In order to add new items to the backing list {@link #addItems(List)}
 * or {@link #addItem(Object)} methods could be used.
 *
 * @param <Type> type of item to display
 */
public abstract class ItemListAdapter<Type> extends BaseAdapter {

    public final LayoutInflater inflater;
    public final List<Type> items = new ArrayList<>();

    public ItemListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addItems(List<Type> newItems) {
        // Null or empty input returns without notifying, so no redundant redraw is triggered.
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // Mutations and reads lock on the list itself so a background caller can append while the
        // UI reads; notifyDataSetChanged runs outside the lock.
        synchronized (items) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Type getItem(int position) {
        synchronized (items) {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }
    }

    public void addItem(Type newItem) {
        synchronized (items) {
            items.add(newItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are stable only while items are appended, never inserted
        // before.
        return position;
    }
}
