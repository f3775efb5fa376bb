/*
 * Builds a bottom-sheet dialog that lists filter options as radio rows and reports which one the
 * user taps. `newInstance` packs the selected filter value (null becomes "") and a copy of the
 * options into the fragment arguments. `onCreateView` unpacks them, styles the title and Done
 * button from the SDK's `ConfigManager`, and fills the `RecyclerView` through the inner
 * `FilterAdapter`. A row is checked when its value equals `filterValue`, ignoring case. Tapping a
 * row sends a metric, posts the option on `DialogBus` and dismisses; Done only sends a metric and
 * dismisses.
 */
package com.obrito.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class FilterPromptDialog extends SessionTimeoutDialog {

    /**
     * Set from the arguments in `onCreateView` and read by `FilterAdapter.onBindViewHolder` to
     * decide which row is checked.
     */
    public String filterValue;
    public TextView titleView;
    public TextView doneButton;
    public RecyclerView recyclerView;

    public static String getFilterValue(FilterPromptDialog dialog) {
        return dialog.filterValue;
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sypi_activity_filter_prompt, container, true);

        recyclerView = view.findViewById(R.id.filterOptionGroup);
        titleView = view.findViewById(R.id.title);
        doneButton = view.findViewById(R.id.doneButton);

        // Build the dialog through `newInstance`, because a bare constructor leaves the arguments
        // null and this throws.
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Dialog Arguments can not be null");
        }

        filterValue = args.getString("filter.k1W4IzQbrFFi");

        // Unchecked cast; `newInstance` stores an `ArrayList` of `FilterOption` under this key.
        List<FilterOption> filters = (List<FilterOption>) args.getSerializable("filterList.k1W4IzQbrFFi");

        ConfigManager model =
                SypiSdk.getInstance().getConfigManager();

        model
                .getContent("activity", "filterMenuTitle")
                .applyTextStyle(titleView);
        doneButton.setTextColor(model.getStyles().getPrimaryColor());
        // Wired here because the Done button only exists once the layout is inflated.
        doneButton.setOnClickListener(this::onDoneTapped);

        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        FilterAdapter adapter = new FilterAdapter();
        adapter.setItems(filters);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent of the fragment view is the sheet container; `BottomSheetBehavior.from`
        // throws `IllegalArgumentException` if that view has no `BottomSheetBehavior`.
        BottomSheetBehavior behavior =
                BottomSheetBehavior.from((View) requireView().getParent());
        // Opens the sheet fully instead of at its peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public static FilterPromptDialog newInstance(String filterValue, List<FilterOption> filters) {

        //filterValue can be null when No filter is applied
        String selectedFilter = filterValue != null ? filterValue : "";

        FilterPromptDialog fragment = new FilterPromptDialog();

        Bundle bundle = new Bundle();

        bundle.putString("filter.k1W4IzQbrFFi", selectedFilter);
        // Copied into an `ArrayList` so the value passed to `putSerializable` is `Serializable`
        // whatever list type the caller gave.
        bundle.putSerializable("filterList.k1W4IzQbrFFi", new ArrayList<>(filters));

        fragment.setArguments(bundle);
        fragment.setCancelable(Boolean.TRUE);

        return fragment;

    }

    private void onDoneTapped(View view) {

        // Leaves the selection as it was, since nothing is posted; `dismissAllowingStateLoss` does
        // not throw if the state was already saved.
        dismissAllowingStateLoss();
        SypiSdk.getInstance().getMetricsTracker()
                .event("activity", "filter activity", "tap done")
                .send();

    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        @NonNull
        public List<FilterOption> items = new ArrayList<>();

        /**
         * Drops the old list's contents, swaps in the caller's list by reference and redraws every
         * row.
         */
        public void setItems(List<FilterOption> items) {

            synchronized (this) {
                this.items.clear();
                this.items = items;
            }
            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {

            return items.size();

        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Inflates with the SDK application context, so row theming comes from that context
            // rather than from the dialog's.
            View view = LayoutInflater.from(SypiSdk.getInstance().getAppContext()).inflate(
                    R.layout.sypi_activity_filter_item, parent, false);

            return new FilterViewHolder(view);

        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder,
                                     int position) {

            FilterOption item = items.get(position);
            // `newInstance` never stores null, so `equalsIgnoreCase` has a receiver; for example a
            // stored "Payments" checks an option whose value is "PAYMENTS".
            boolean isChecked = getFilterValue(FilterPromptDialog.this).equalsIgnoreCase(item.getValue());
            holder.bind(item.getLabel(), isChecked);
            // The listener is set on every bind because recycled holders would otherwise keep the
            // click target of a previous item.
            holder.radioButton.setOnClickListener(v -> onItemClicked(item, v));

        }

        private void onItemClicked(FilterOption item, View v) {

            SypiSdk.getInstance().getMetricsTracker().event("activity",
                    "filter by " + item.getLabel().toLowerCase(), "tap").send();
            // The dialog does not update `filterValue` itself; the chosen option leaves only
            // through this post.
            DialogBus.post(item, null);
            dismissAllowingStateLoss();

        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {

            public AppCompatRadioButton radioButton;

            public FilterViewHolder(@NonNull View itemView) {

                super(itemView);
                // The root of the item layout must be an `AppCompatRadioButton`, or this cast
                // throws `ClassCastException`.
                radioButton = (AppCompatRadioButton) itemView;
                SypiSdk.getInstance()
                        .getConfigManager()
                        .getStyles()
                        .styleCheckBoxPrimary(radioButton);

            }

            public void bind(String label, boolean isChecked) {

                radioButton.setText(label);
                radioButton.setChecked(isChecked);

            }

        }

    }
}
