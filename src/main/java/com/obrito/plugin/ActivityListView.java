/*
 * Builds the transaction activity screen. It inflates a layout with loading, failure and message
 * texts, a filter row and a RecyclerView, and moves between those states by toggling view and
 * group visibility. applyTheme copies texts and colors from a ConfigManager and stores it as
 * themeProvider. The row holders and the adapter read themeProvider later, so applyTheme must run
 * before rows are created. showTransactions fills the adapter, which treats rows whose transaction
 * isSelected as headers, and StickyHeaderDecoration asks the adapter which header covers a
 * position. Refresh taps, filter taps, row taps and scroll stops at the end are forwarded to the
 * ActivityPresenter passed to setPresenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * activity list view
 *
 */
public class ActivityListView extends ConstraintLayout {

    public TextView filterLabel;
    public TextView filterText;
    public TextView bodyText;
    public TextView bodyText2;
    public ProgressBar bodyProgress;
    public AppCompatButton refreshButton;
    public ActivityListAdapter adapter;
    public ActivityPresenter presenter;
    public LinearLayoutManager layoutManager;
    public ConfigManager themeProvider;
    /**
     * These texts are filled only by applyTheme, and they stay null until it runs with a config
     * that has styles.
     */
    public String filterButtonText;
    public String clearButtonText;
    public String emptyBody2;
    public String emptyBody;
    public String loadingMessage;
    public String loadingFailureText;
    public String loadingFailureHeader;
    /**
     * ConstraintLayout groups that show or hide all of their member views together.
     */
    public Group groupActivityList;
    public Group groupFilter;

    /**
     * Field initializers run after the superclass constructor but before initView, so this
     * listener already exists when initView attaches it. With no presenter set, a tap does
     * nothing.
     */
    public OnClickListener refreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter != null) {
                presenter.onRefreshClicked();
            }
        }
    };

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // These hold the values read when scrolling last came to rest.
        public int lastVisible;
        public int itemCount;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The check runs only when scrolling comes to rest, not on every scroll step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                layoutManager.findFirstVisibleItemPosition();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // The end counts as reached when the last visible row is the final one. For
                // example, with 20 items and last visible 19, 20 < 20 is false, so reachedEnd is
                // true. With no rows the manager reports -1, so 0 < 0 is false and the end also
                // counts as reached.
                boolean reachedEnd = lastVisible+1 < itemCount ? false : true;
                if (reachedEnd && presenter != null) {
                    presenter.applyFilterCount();
                }
            }
        }
    };

    /**
     *
     * @param context context reference
     */
    public ActivityListView(Context context) {
        this(context, null);
    }

    /**
     *
     * @param context context reference
     * @param attrs attributes
     */
    public ActivityListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     *
     * @param context context reference
     * @param attrs list of attributes
     * @param defStyleAttr style attribute
     */
    public ActivityListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this view. Every
        // findViewById below depends on this happening first.
        LayoutInflater.from(context).inflate(R.layout.sypi_transactions, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        bodyText = findViewById(R.id.tvInfoBody);
        bodyText2 = findViewById(R.id.tvInfoBody2);
        filterLabel = findViewById(R.id.tvFilterLabel);
        filterText = findViewById(R.id.tvFilter);
        refreshButton = findViewById(R.id.btnBodyErrorRefresh);
        bodyProgress = findViewById(R.id.bodyProgressView);
        groupActivityList = findViewById(R.id.groupActivityList);
        groupFilter = findViewById(R.id.groupFilter);
        refreshButton.setOnClickListener(refreshClickListener);
        // applyTheme cannot have run yet, so loadingMessage is still null here. The loading text
        // stays blank until showLoading is called again after theming.
        showLoading();
        adapter = new ActivityListAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        RecyclerView list = findViewById(R.id.activitiesList);
        list.setAdapter(adapter);
        list.setLayoutManager(layoutManager);
        // The decoration is given the adapter, which answers its HeaderAdapter queries: isHeader,
        // getHeaderPosition, getHeaderLayout and bindHeader.
        final StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(decor);
        list.setNestedScrollingEnabled(true);
        // The scroll listener reads layoutManager, which is assigned above.
        list.addOnScrollListener(scrollListener);

        filterText.setOnClickListener(this::onFilterTextClicked);
    }

    /**
     * setPresenter must have been called before the filter text is tapped.
     */
    private void onFilterTextClicked(View v) {
        presenter.onFilterClicked();
    }

    /**
     * groupFilter visibility gone
     */
    public void hideFilter() {
        groupFilter.setVisibility(GONE);
    }

    /**
     * groupActivityList visibility visible
     */
    public void showActivities() {
        // All other body states are cleared first. hideLoadingFailure and hideLoading both hide
        // bodyText, so their order between each other does not matter.
        hideLoadingFailure();
        hideLoading();
        showFilter();
        groupActivityList.setVisibility(VISIBLE);
    }

    /**
     * hide bodyText and bodyProgress
     */
    public void hideLoading() {
        bodyText.setVisibility(GONE);
        bodyProgress.setVisibility(GONE);
    }

    /**
     * show bodyText and bodyProgress
     */
    public void showLoading() {
        // The failure texts and the list are hidden before the loading views are shown, so only
        // the loading state remains visible.
        hideLoadingFailure();
        hideActivityList();
        bodyText.setText(loadingMessage);
        bodyText.setVisibility(VISIBLE);
        bodyProgress.setVisibility(VISIBLE);
    }

    /**
     * groupActivityList visibility gone
     */
    public void hideActivityList() {
        groupActivityList.setVisibility(View.GONE);
    }

    /**
     * hide refreshButton , bodyText and bodyText2
     */
    public void hideLoadingFailure() {
        bodyText.setVisibility(GONE);
        bodyText2.setVisibility(GONE);
        refreshButton.setVisibility(GONE);

    }

    /**
     * bodyText visibility visible and refreshButton visibility visible
     */
    public void showLoadingFailure() {
        // The list and loading views are cleared, then bodyText is reused for the failure header
        // and bodyText2 for the detail text.
        hideActivityList();
        hideLoading();
        bodyText.setText(loadingFailureHeader);
        bodyText2.setText(loadingFailureText);
        bodyText.setVisibility(VISIBLE);
        bodyText2.setVisibility(VISIBLE);
        refreshButton.setVisibility(VISIBLE);
    }

    /**
     *
     * @return emptyBody
     */
    public String getEmptyBody() {
        return emptyBody;
    }

    /**
     *
     * @return emptyBody2
     */
    public String getEmptyBody2() {
        return emptyBody2;
    }

    /**
     * set text to filterText
     */
    public void setClearButtonText() {
        // Uses the text stored by applyTheme; before theming it is null, so filterText shows empty
        // text.
        filterText.setText(clearButtonText);
    }

    /**
     * set text to filterText
     */
    public void setFilterButtonText() {
        filterText.setText(filterButtonText);
    }

    /**
     * Show filter
     */
    public void showFilter() {
        groupFilter.setVisibility(View.VISIBLE);
    }

    /**
     * set text to filterLabel
     * @param label text
     */
    public void setFilterLabelText(String label) {
        filterLabel.setText(label);
    }

    public void setPresenter(ActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Apply the theme.
     *
     * @param config    theme provider.
     */
    public void applyTheme(final ConfigManager config) {
        // Without a config or its styles nothing changes, and every text field keeps its earlier
        // value.
        if (config == null || config.getStyles() == null) {
            return;
        }
        // Stored for the row holders and the adapter, which read styles from it each time rows are
        // created or bound.
        themeProvider = config;
        ThemeStyler styles = themeProvider.getStyles();
        loadingFailureHeader = themeProvider.getContent("activity", "loadingFailureHeader").getValue();
        loadingFailureText = themeProvider.getContent("activity", "loadingFailureText").getValue();

        emptyBody = themeProvider.getContent("activity", "emptyTitle").getValue();
        emptyBody2 = themeProvider.getContent("activity", "emptySubtitle").getValue();
        loadingMessage = themeProvider.getContent("activity", "loadingMessage").getValue();
        filterButtonText = themeProvider.getContent("activity", "filterButton").getValue();
        // The filter control starts with the filter text. clearButtonText is only stored here, and
        // setClearButtonText swaps it in later.
        filterText.setText(filterButtonText);
        filterText.setTextColor(styles.getAccentColor());
        clearButtonText = themeProvider.getContent("activity", "clearButton").getValue();

        themeProvider.getContent("activity", "refreshButton").applyToButton(refreshButton);
        Drawable d = ResourcesCompat.getDrawable(getResources(),
                R.drawable.sypi_ic_refresh, null);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        d = d.mutate();
        d.setColorFilter(styles.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        refreshButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        refreshButton.setTextColor(styles.getPrimaryColor());

        styles.applyBackground(this);

        styles.applyTextOnBackground(bodyText);
        styles.applyTextOnBackground(bodyText2);
        styles.applyTextOnBackground(filterLabel);

        styles.tintProgressBarPrimary(bodyProgress);

        View start = findViewById(R.id.backgroundStart);
        styles.applyQuaternaryBackgroundColor(start);
        View end = findViewById(R.id.backgroundEnd);
        styles.applyQuaternaryBackgroundColor(end);

    }

    /**
     * show the transactions.
     *
     * @param categoryTitle title to show.
     * @param items       list of transactions to show.
     */
    public void showTransactions(String categoryTitle, List<Transaction> items) {
        // The label is set first, then showActivities reveals the filter row and the list, and the
        // items are handed over last.
        filterLabel.setText(categoryTitle);
        showActivities();
        adapter.setItems(items);
    }

    /**
     * Shows a message in place of the list. The filter row and the refresh button are left as they
     * were.
     */
    public void showMessage(String msg, String categoryTitle) {
        filterLabel.setText(categoryTitle);
        hideLoading();
        groupActivityList.setVisibility(View.GONE);
        // Without a newline bodyText2 is cleared, though it is still made visible below.
        if (msg.contains("\n")) {
            // The -1 limit keeps trailing empty parts, so "Title\n" splits into two elements and
            // lines[1] exists. With several newlines only the first two parts are shown: "a\nb\nc"
            // shows "a" and "b".
            String[] lines = msg.split("\n", -1);
            bodyText.setText(lines[0]);
            bodyText2.setText(lines[1]);
        } else {
            bodyText.setText(msg);
            bodyText2.setText("");
        }
        bodyText.setVisibility(VISIBLE);
        bodyText2.setVisibility(VISIBLE);
    }

    /**
     * Holder for rows whose transaction reports isSelected.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
            titleView = itemView.findViewById(R.id.title);

        }

        public void bind(Transaction item) {
            // Styles are re-applied on each bind, so themeProvider must be set by then.
            themeProvider.getStyles().applyBackgroundColor(headerView, "quaternary");
            themeProvider.getStyles().applyTextColor(titleView, "onSurface");
            titleView.setText(item.getDescription());
        }
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView descriptionView;
        public TextView dateView;
        public TextView amountView;
        public View dividerView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
            descriptionView = itemView.findViewById(R.id.tvDescription);
            dateView = itemView.findViewById(R.id.tvDate);
            amountView = itemView.findViewById(R.id.tvAmount);
            dividerView = itemView.findViewById(R.id.divider);
        }

        public void bind(Transaction trans) {

            int categoryCode = trans.getCategoryCode();
            String description = trans.getDescription();
            String dateString = trans.getDate();
            String amount = trans.getAmount();

            dateString = ExternalLinks.reformatDate("MM/dd/yyyy", "MMM d, yyyy", dateString);
            amount = ExternalLinks.formatCurrencyString(amount);

            // The category code is used directly as a drawable resource id.
            iconView.setImageResource(categoryCode);
            descriptionView.setText(description);
            dateView.setText(dateString);
            amountView.setText(amount);
            // Disputed transactions show no divider.
            dividerView.setVisibility(trans.isDisputed() ? View.GONE : View.VISIBLE);
            themeProvider.getStyles().applyImageTint(iconView, "primary");
        }
    }

    /**
     * Every read and every replacement of items happens inside synchronized(this), where this is
     * the adapter.
     */
    public class ActivityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.HeaderAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_TRANS = 1;
        public List<Transaction> items = new ArrayList<>();

        /**
         * The rows are copied into the adapter's own list, so later changes to the caller's list
         * do not reach it. notifyDataSetChanged runs after the lock is released.
         */
        public void setItems(List<Transaction> items) {
            synchronized (this) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            synchronized (this) {
                return items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            synchronized (this) {
                // The same isSelected test decides isHeader, so list rows and the sticky header
                // agree on which rows are headers.
                if (items.get(position).isSelected()) {
                    return TYPE_HEADER;
                }
                return TYPE_TRANS;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than TYPE_HEADER gets the transaction layout.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            RecyclerView.ViewHolder container;
            View v;
            switch (viewType) {
                case TYPE_HEADER:
                    v = inflater.inflate(R.layout.sypi_activity_list_header, parent, false);
                    container = new HeaderViewHolder(v);
                    break;
                case TYPE_TRANS:
                default:
                    v = inflater.inflate(R.layout.sypi_transaction_item_v2, parent, false);
                    ImageView caret = v.findViewById(R.id.caret);
                    // The caret tint and row background are applied once, when the row is created,
                    // not on each bind.
                    themeProvider.getStyles().applyImageTint(caret, "primary");
                    themeProvider.getStyles().applyBackground(v);
                    container = new TransactionViewHolder(v);
                    break;
            }
            return container;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Transaction trans;
            synchronized (this) {
                trans = items.get(position);
            }

            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.bind(trans);
            } else if (holder instanceof TransactionViewHolder){
                TransactionViewHolder transHolder = (TransactionViewHolder) holder;
                transHolder.bind(trans);
                // The listener is set on every bind, so a recycled row reports the transaction it
                // now shows.
                holder.itemView.setOnClickListener(v -> onItemClicked(trans, v));
            }
        }

        private void onItemClicked(Transaction trans, View v) {
            presenter.onRowClicked(trans);
        }

        @Override
        public boolean isHeader(int itemPosition) {
            synchronized (this) {
                return items.get(itemPosition).isSelected();
            }
        }

        @Override
        public int getHeaderLayout(int headerPosition) {
            return R.layout.sypi_activity_list_header;
        }

        @Override
        public void bindHeader(View header, int headerPosition) {
            // Fills the header view supplied by the decoration from the transaction at
            // headerPosition.
            Transaction item;
            synchronized (this) {
                item = items.get(headerPosition);
            }
            TextView title = header.findViewById(R.id.title);
            themeProvider.getStyles().applyQuaternaryBackgroundColor(header);
            themeProvider.getStyles().applyTextOnSurface(title);
            title.setText(item.getDescription());
        }

        @Override
        public int getHeaderPosition(int childAdapterPosition) {
            // Walks backward to the nearest header at or before the position. With rows [header,
            // row, row, header, row], position 2 gives 0 and position 4 gives 3. If no header
            // comes before it, the walk drops below zero and returns 0, even when row 0 is not a
            // header.
            int pos = childAdapterPosition;
            boolean headerFound = false;
            while(!headerFound){
                if(isHeader(pos)) {
                    headerFound = true;
                }
                else if(--pos < 0) {
                    headerFound = true;
                    pos = 0;
                }
            }

            return pos;
        }
    }
}
