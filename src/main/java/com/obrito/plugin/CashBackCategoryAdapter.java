/*
 * Shows cash-back categories in a RecyclerView. Each row is inflated from sypi_cash_back_category,
 * and its holder fills in the title, the description and an amount formatted from the category's
 * value with ExternalLinks.formatCents. The adapter owns its list; setCategories copies new
 * contents into it and refreshes every row.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CashBackCategoryAdapter
        extends RecyclerView.Adapter<CashBackCategoryAdapter.CategoryViewHolder> {
    /**
     * The same list instance is kept for the adapter's life and is only cleared and refilled.
     */
    public List<Category> categories = new ArrayList<>();

    public CashBackCategoryAdapter(List<Category> categories) {
        setCategories(categories);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.sypi_cash_back_category,
                                        parent, false);
        return new CategoryViewHolder(v);
    }

    @Override public int getItemCount() { return categories.size(); }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder,
                                 int position) {
        // position indexes the adapter's own list, which getItemCount sizes.
        holder.bind(categories.get(position));
    }

    public class CategoryViewHolder
            extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public TextView amountView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tvTitle);
            descriptionView = (TextView)itemView.findViewById
                    (R.id.tvDescription);
            amountView = (TextView)itemView.findViewById(R.id.tvAmount);
        }

        public void bind(Category category) {
            titleView.setText(category.getTitle());
            descriptionView.setText(category.getDescription());
            // The category value goes through formatCents before display.
            amountView.setText(ExternalLinks.formatCents(category.getValue()));
        }
    }

    /**
     * Null or empty input is ignored and the current rows stay, so this method cannot clear the
     * list. Otherwise the contents are replaced and every row rebinds. synchronized only orders
     * callers of this method against each other.
     */
    public synchronized
    void setCategories(List<Category> categories) {
        if(categories == null || categories.isEmpty()) {
            return;
        }

        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }
}
