/*
 * Shows a vertical list of bank accounts as radio buttons under a localized header, so the user
 * can pick one as the payment source. The view inflates its layout and creates the adapter while
 * it is being constructed. setData then fills the adapter from a PaymentSummary. setStringProvider
 * sets the header text and supplies the styling that new rows pick up. The inner adapter is not
 * static: it reads the outer view's stringProvider, listener and context. A tap on a row passes
 * that account's bank id to the listener's selectSource.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.MarginLayoutParamsCompat;

public class BankSelectionView extends LinearLayout {
    public BankAccountAdapter adapter;
    public ConfigManager stringProvider;
    public TextView label;
    public ViewAllSourcesPresenter listener;

    public BankSelectionView(Context context) {
        this(context, null);
    }

    public BankSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // attachToRoot is true, so the inflated children become direct children of this
        // LinearLayout. The fill-parent params and vertical orientation are then set on this view
        // itself.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_view_all_banks_view, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(VERTICAL);

        label = findViewById(R.id.view_all_banks_label);
        RecyclerView list = findViewById(R.id.view_all_banks_bank_list);
        // The adapter is created here, inside the constructor, so setData and the adapter's other
        // callers never see a null adapter.
        list.setAdapter(adapter = new BankAccountAdapter());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * A null model is ignored and the current rows stay. The accounts are set first, which
     * triggers notifyDataSetChanged, and then the selected id is set.
     */
    public void setData(PaymentSummary model) {
        if (model != null) {
            adapter.setAccounts(model.getBankAccounts());
            adapter.setSelectedId(model.getSelectedBankName());
        }
    }

    public void setListener(ViewAllSourcesPresenter listener) {
        this.listener = listener;
    }

    /**
     * A null provider is ignored and any earlier one is kept. onCreateViewHolder passes this
     * provider to every new row, so rows created before this call are never styled by it.
     */
    public void setStringProvider(ConfigManager stringProvider) {
        if (stringProvider == null)
            return;

        this.stringProvider = stringProvider;
        LocalizedText content = stringProvider.getContent("payment", "viewAllSources", "header");
        content.applyToTextView(label);
    }

    public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountViewHolder> {
        public List<BankAccount> accounts = new ArrayList<>();
        public String selectedId = "";

        /**
         * The given list is stored by reference, not copied, so the adapter shows whatever that
         * list holds when rows are next bound. The lock covers only the swap; the change
         * notification happens outside it.
         */
        public void setAccounts(List<BankAccount> accounts) {
            synchronized (this) {
                this.accounts.clear();
                this.accounts = accounts;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        /**
         * This does not notify the RecyclerView, so a new selection appears only when rows are
         * bound again.
         */
        public void setSelectedId(String id) {
            selectedId = id;
        }

        @Override
        public BankAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.sypi_bank_account_item_view, parent, false);

            return new BankAccountViewHolder(view, stringProvider);
        }

        @Override
        public void onBindViewHolder(BankAccountViewHolder holder, int position) {
            final BankAccount account = accounts.get(position);

            // A row is checked when its bank id equals selectedId. setData fills selectedId with
            // the model's selected bank name, so those two values must match for a row to be
            // checked.
            holder.bind(account.getDisplayName(), account.getBankId().equals(selectedId));
            // A new click listener is set on every bind and captures this row's account. A
            // recycled holder therefore always reports the account it currently shows.
            holder.radioButton.setOnClickListener(v -> BankAccountAdapter.this.notifySelected(account, v));
        }

        /**
         * The clicked view is not used. When no listener is set, the tap is dropped.
         */
        void notifySelected(BankAccount account, View ignored) {
            if (listener != null)
                listener.selectSource(account.getBankId());
        }
    }

    public static class BankAccountViewHolder extends RecyclerView.ViewHolder {
        public AppCompatRadioButton radioButton;

        /**
         * Styling happens once, with whatever provider the adapter had when this row was created.
         * A null provider leaves the radio button with its default look.
         */
        public BankAccountViewHolder(View view, ConfigManager stringProvider) {
            super(view);

            radioButton = view.findViewById(R.id.bank_account_name);
            applyHorizontalMargins(radioButton);
            if (stringProvider != null) {
                stringProvider.getStyles().styleCheckBoxOnBackground(radioButton);
            }
        }

        public void bind(String accountName, boolean selected) {
            radioButton.setText(accountName);
            radioButton.setChecked(selected);
        }

        public final void applyHorizontalMargins(View view) {
            int horizontalMargins = view.getResources().getDimensionPixelSize(R.dimen.sypi_margin_horizontal);
            // The copy constructor keeps only width and height from the current params. Any other
            // margins or parent-specific settings are dropped, leaving just the start and end
            // margins set below.
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            MarginLayoutParamsCompat.setMarginStart(marginParams, horizontalMargins);
            MarginLayoutParamsCompat.setMarginEnd(marginParams, horizontalMargins);
            view.setLayoutParams(marginParams);
        }
    }
}
