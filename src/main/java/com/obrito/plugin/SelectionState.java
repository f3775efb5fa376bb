/*
 * Holds an enabled flag and a list of string items. Access to the list is synchronized, but
 * getItems returns the same list instance, not a copy.
 */
package com.obrito.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class SelectionState {

    public boolean enabled = false;
    public ArrayList<String> items;

    public SelectionState() {
        items = new ArrayList<>();
    }

    public synchronized ArrayList<String> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized void clearItems() {
        items.clear();
    }

    /**
     * A null array is ignored. Unlike addItem, this does not skip duplicates.
     */
    public synchronized void addAll(JsonArray itemsArray) {
        if(itemsArray != null) {
            for (JsonElement element : itemsArray) {
                items.add(element.getAsString());
            }
        }
    }

    /**
     * Skips null items and items already present.
     */
    public synchronized void addItem(String item) {
        if(item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
