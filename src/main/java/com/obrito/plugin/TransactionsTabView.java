/*
 * Hosts an activity list and a statements view in a ViewPager with a TabLayout above it. The
 * constructor creates both pages and wires the pager, but the adapter stays empty until hideTabs
 * fills it. hideTabs uses either one page with a hidden tab bar, or both pages with titled tabs
 * and a selection listener. setPresenter connects both pages to the presenter, and releaseViews
 * removes those links. The adapter keeps one shared SparseArray of view state: each page is saved
 * when it is destroyed or the pager saves, and restored when it is added back.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Two tab view for Activity and Statements
 * Activity is a {@link ActivityListView}
 * Statements is a {@link StatementsView}
 */
public class TransactionsTabView extends LinearLayout {
    /**
     * Pager children are swapped between one tab and two tabs by hideTabs.
     */
    public ActivityListView transactionsView;
    public TabLayout tabLayout;
    public TabLayout.OnTabSelectedListener tabListener;
    /**
     * Tab index to show. It starts as initialPosition and is updated by the tab listener after
     * each selection.
     */
    public int currentTab;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public StatementsView statementsView;
    public final ConfigManager strings;
    public ActivityPresenter presenter;

    public TransactionsTabView(Context context, SypiSdk host, ConfigManager strings, int initialPosition) {
        super(context);

        currentTab = initialPosition;
        this.strings = strings;
        transactionsView = new ActivityListView(context);
        statementsView = new StatementsView(context, host, strings);

        setupTabs(context);
    }


    public final void setupTabs(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_activity_tab, this, true);
        setSaveEnabled(true);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pagerTransactions);

        pagerAdapter = new TabPagerAdapter();
        // A limit of one keeps the neighbouring page attached, so with two pages both stay in the
        // pager.
        viewPager.setOffscreenPageLimit(1);
        // Even a zero delay posts the call, so the selection runs after setAdapter and
        // setupWithViewPager below have finished.
        viewPager.postDelayed(() -> selectCurrentTab(), 0);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds tabs from the adapter's page count, which is zero until
        // hideTabs adds pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Drops the presenter from this view and from both pages so they stop calling back into it.
     */
    public void releaseViews() {
        presenter = null;
        transactionsView.setPresenter(null);
        statementsView.setListener(null);
    }

    public StatementsView getStatementsView() {
        return statementsView;
    }

    public ActivityListView getTransactionsView() {
        return transactionsView;
    }

    private void selectCurrentTab() {
        viewPager.setCurrentItem(currentTab);
    }

    public void setPresenter(ActivityPresenter presenter) {
        this.presenter = presenter;
        transactionsView.setPresenter(presenter);
        // presenter must not be null here, since its viewListener field is read. The statements
        // page gets that listener rather than the presenter itself.
        statementsView.setListener(this.presenter.viewListener);
    }

    public void hideTabs(boolean hide) {
        ThemeStyler styles = strings.getStyles();
        // Tab styling is applied on both branches.
        styles.styleTabLayout(tabLayout);

        // When hide is true, only the transactions page is used and the tab bar is hidden; when
        // false, both pages and the tab bar appear.
        if (hide) {
            // this assumes transactions tab is first in pager adapter
            pagerAdapter.views.clear();
            pagerAdapter.views.add(transactionsView);
            // notifyDataSetChanged makes the pager, and the tabs tied to it by setupWithViewPager,
            // rebuild for the new page count.
            pagerAdapter.notifyDataSetChanged();

            transactionsView.applyTheme(strings);
            tabLayout.setVisibility(GONE);
        } else {
            // replace old tabs with two tabs
            pagerAdapter.views.clear();
            pagerAdapter.views.add(transactionsView);
            pagerAdapter.views.add(statementsView);
            pagerAdapter.notifyDataSetChanged();

            tabLayout.setVisibility(VISIBLE);
            ArrayList<String> names = new ArrayList<>();
            names.add(strings.getContent("activity", "pdfStatement", "transactionsTitle").getValue());
            names.add(strings.getContent("activity", "pdfStatement", "statementsTitle").getValue());

            // With two pages the loop covers two tabs, matching the two titles in names. The first
            // tab gets a start margin and the second an end margin.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);

                if (tab != null) {
                    // set the values from config here
                    tab.setText(names.get(i));

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.view.getLayoutParams();
                    int tabMargin = (int) getResources().getDimension(R.dimen.sypi_tab_margin);
                    if (i == 0) {
                        layoutParams.setMarginStart(tabMargin);
                    } else {
                        layoutParams.setMarginEnd(tabMargin);
                    }
                    tab.view.setLayoutParams(layoutParams);
                }
            }

            transactionsView.applyTheme(strings);

            // The listener of an earlier call is replaced, so repeated calls do not stack.
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selections made before setPresenter or after releaseViews are ignored, and
                    // currentTab is left unchanged.
                    if (presenter == null) {
                        return;
                    }
                    presenter.onTabSelected(tab.getPosition());
                    currentTab = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // do nothing
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // do nothing
                }
            };
            tabLayout.addOnTabSelectedListener(tabListener);
        }

    }

    public class TabPagerAdapter extends PagerAdapter {
        /**
         * Pages in tab order; hideTabs replaces the contents.
         */
        public ArrayList<View> views = new ArrayList<>();
        /**
         * One array serves all pages and is keyed by view id, so saved children of different pages
         * need distinct ids.
         */
        public SparseArray<Parcelable> savedState = new SparseArray<>();

        @Override
        public Parcelable saveState() {

            // Saves each attached page into savedState, skipping views that opt out of saving
            // through their parent. The array is then bundled with the base adapter state.
            int count = viewPager.getChildCount();
            for (int i = 0 ; i < count ; i++) {

                View view = viewPager.getChildAt(i);

                if (view.isSaveFromParentEnabled()) {
                    view.saveHierarchyState(savedState);
                }

            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("instanceState", super.saveState());
            bundle.putSparseParcelableArray("tagViews", savedState);
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            // Replaces the shared state array with the saved one. instantiateItem restores from it
            // when pages are added again.
            savedState = bundle.getSparseParcelableArray("tagViews");

            bundle.getStringArrayList("savedValues");
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;

            // State is captured before removal, so a page added back later returns as it was.
            view.saveHierarchyState(savedState);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // match parent on both
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Restores before addView, from the shared array filled by destroyItem or
            // restoreState.
            view.restoreHierarchyState(savedState);
            container.addView(view, params);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page objects are the views themselves, so an identity comparison is enough.
            return (View) object == view;
        }
    }
}
