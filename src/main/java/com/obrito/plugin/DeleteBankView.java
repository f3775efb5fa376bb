/*
 * Lists the accounts of a PaymentSummary in a RecyclerView, each row a name that, when tapped,
 * asks the presenter to show the delete prompt for that account. When there are no accounts it
 * shows an empty message, a divider and an add-bank button instead. The presenter is set from
 * outside and may be null, in which case taps do nothing. The add button gets its click listener
 * only in bindStrings, so that call is needed before the button responds.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 **This displays banks for users to pick to delete
 **/
public class DeleteBankView  extends LinearLayout {
    public RecyclerView bankList;
    public DeleteBankAdapter adapter;
    public PaymentSummary bankData;
    public TextView noBankText;
    public AppCompatButton addBankButton;
    public DeleteBankPresenter presenter;
    public View dividerView;

    public DeleteBankView(Context context) {
        this(context, null);
    }

    public DeleteBankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so the layout is inflated once per instance.
     */
    public DeleteBankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Attaching to this view is what makes the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.sypi_delete_bank, this, true);
        bankList = findViewById(R.id.delete_banks_bank_list);
        noBankText = findViewById(R.id.tv_no_bank);
        addBankButton = findViewById(R.id.btn_add_new_bank);
        dividerView = findViewById(R.id.dividerView);

        adapter = new DeleteBankAdapter();
        bankList.setAdapter(adapter);
        bankList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setPresenter(DeleteBankPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindStrings(ConfigManager configManager) {
        // Returns before binding anything when config or its styles are missing, which also leaves
        // the add button without a listener.
        if (configManager == null || configManager.getStyles() == null) return;
        configManager.getContent("payment", "editBanks", "deleteBank", "emptyBankMessage").applyToTextView(noBankText);
        configManager.getContent("payment", "editBanks", "deleteBank", "addBankButton").applyToButton(addBankButton);
        addBankButton.setOnClickListener(addBankClickListener);
    }

    /**
     * Reads presenter at click time, so a presenter set after bindStrings is still used.
     */
    public View.OnClickListener addBankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) presenter.onAddNewBank();
        }
    };

    /**
     * Shows either the list or the empty state. For example, two accounts hide the message, button
     * and divider, while zero accounts show all three.
     */
    public void setBankData(PaymentSummary bankData) {
        this.bankData = bankData;
        if (adapter != null) {
            adapter.setAccounts(bankData.getBankAccounts());
            if (adapter.getItemCount() > 0) {
                // Hide empty bank text
                noBankText.setVisibility(View.GONE);
                addBankButton.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                noBankText.setVisibility(View.VISIBLE);
                addBankButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class DeleteBankAdapter extends RecyclerView.Adapter<DeleteBankAdapter.BankViewHolder> {
        public List<BankAccount> accounts = new ArrayList<>();

        /**
         * Copies the new accounts into the existing list while holding the adapter's lock, then
         * notifies so every row is rebound; later changes to the caller's list are not picked up.
         */
        public void setAccounts(List<BankAccount> newAccounts) {
            synchronized (this) {
                accounts.clear();
                accounts.addAll(newAccounts);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int o) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.sypi_delete_bank_account_item, parent, false);
            return new BankViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DeleteBankAdapter.BankViewHolder h, int o) {
            final BankAccount account = accounts.get(o);
            h.bindName(account.getDisplayName());
            h.nameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                   if (presenter != null){
                       //shows the delete prompt for this bank
                       presenter.onDeleteBank(account);
                   }
                }
            });
        }

        public class BankViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;

            public BankViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.delete_bank_account_name);
            }

            public void bindName(String bankName) {
                // The content description adds "Delete " before the name, so accessibility
                // services announce the row's action and not just the bank.
                nameText.setContentDescription("Delete " + bankName);
                nameText.setText(bankName);
            }
        }
    }
}
