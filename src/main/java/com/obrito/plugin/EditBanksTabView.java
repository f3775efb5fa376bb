/*
 * Shows two tabs in a view pager: add bank at position 0 and delete bank at position 1. Tab
 * selection is forwarded to a delete-bank presenter. `initView` builds both child views once in
 * the constructor, so `setListener` and `applyStrings` can use them straight away. The inner
 * adapter keeps view hierarchy state in one sparse array, filled when pages are destroyed or saved
 * and read back when they are instantiated. The add-bank field values are also saved and restored
 * as a string list.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class EditBanksTabView extends LinearLayout {

    public DeleteBankView deleteBankView;
    public AddBankView addBankView;
    public ViewPager pager;
    public TabPagerAdapter adapter = new TabPagerAdapter();
    public DeleteBankPresenter listener;
    public TabLayout tabLayout;

    public DeleteBankView getDeleteBankView() {
        return deleteBankView;
    }

    public AddBankView getPaymentAddBankView() {
        return addBankView;
    }

    /**
     * The presenter is passed to both child views as well as kept here. Tab changes that arrive
     * before this is set are ignored.
     */
    public void setListener(DeleteBankPresenter listener) {
        this.listener = listener;
        deleteBankView.setPresenter(listener);
        addBankView.setListener(listener);
    }

    public EditBanksTabView(Context context) {
        this(context, null);
    }

    public EditBanksTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EditBanksTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setSaveEnabled(true);
        initView(context);
    }

    public final void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sypi_payment_editbanks_tab, this, true);
        setSaveEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.pagerAddBank);

        deleteBankView = new DeleteBankView(context);
        addBankView = new AddBankView(context);

        // The order in which views are added fixes the page positions. The tab listener's 0 and 1
        // cases and the title list in `applyStrings` depend on it.
        adapter.views.add(addBankView);
        adapter.views.add(deleteBankView);

        // With two pages, an offscreen limit of 1 keeps the other page attached, so switching tabs
        // does not destroy it.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (listener != null) {
                    switch (tab.getPosition()) {
                        case 0:
                            listener.onAddBankSelected();
                            break;
                        case 1:
                            // Choosing the delete tab also hides the keyboard.
                            listener.onDeleteBankSelected();
                            ExternalLinks.hideKeyboard();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { /* no op */ }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { /* no op */ }
        });
    }

    public void showDeleteBankAt(PaymentSummary paymentSummary, int position){

        deleteBankView.setBankData(paymentSummary);

        try {
            // A missing tab or an out-of-range position throws here. The exception is logged, and
            // the delete view keeps the data set just above.
            tabLayout.getTabAt(position).select();
        }
        catch (Throwable t){
            Logger.logException(t);
        }

    }

    public void applyStrings(ConfigManager config) {
        if (config != null && config.getStyles() != null) {

            ThemeStyler viewStylist = config.getStyles();

            viewStylist.styleTabLayout(tabLayout);

            // Titles are indexed by tab position: the add-bank screen title first, then the
            // delete-bank one.
            List <CharSequence> titles = new ArrayList<>();
            titles.add(config.getContent("payment", "editBanks", "addBank", "screenTitle").getValue());
            titles.add(config.getContent("payment", "editBanks", "deleteBank", "screenTitle").getValue());


            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setText(titles.get(i));
                    // The cast assumes the tab view's parent uses `LinearLayout` parameters.
                    LayoutParams tabViewParams = (LayoutParams) tab.view.getLayoutParams();
                    int tabMarginSize = (int) getResources().getDimension(R.dimen.sypi_tab_margin);
                    // The first tab gets a start margin and each later tab an end margin, so the
                    // pair is inset from both edges.
                    if(i==0){
                        tabViewParams.setMarginStart(tabMarginSize);
                    }else{
                        tabViewParams.setMarginEnd(tabMarginSize);
                    }
                    tab.view.setLayoutParams(tabViewParams);
                }
            }

            deleteBankView.bindStrings(config);
            addBankView.bindLabels(config);
        }
    }

    public void selectFirstTab() {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * `views` is filled by `initView`, and each position returns the same view instance every
     * time.
     */
    public class TabPagerAdapter extends PagerAdapter {

        public ArrayList<View> views = new ArrayList<>();
        public SparseArray<Parcelable> savedViewStates = new SparseArray<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // The page's hierarchy state is saved into the shared array before it is removed, so
            // `instantiateItem` can restore it later.
            view.saveHierarchyState(savedViewStates);
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.restoreHierarchyState(savedViewStates);
            // The add-bank view also has its field values restored alongside its hierarchy state.
            if (view instanceof AddBankView) {
                addBankView.restoreValues();
            }
            container.addView(view, params);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (View) object == view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Expects the bundle produced by `saveState`. It takes the view states from "tagViews"
            // and passes the "savedValues" list to the add-bank view.
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            savedViewStates = bundle.getSparseParcelableArray("tagViews");

            ArrayList<String> savedValues = bundle.getStringArrayList("savedValues");
            addBankView.setValues(savedValues);
        }

        @Override
        public Parcelable saveState() {

            // Saves the state of every attached page that allows saving from its parent, since
            // pages still on screen were never passed to `destroyItem`.
            int childCount = pager.getChildCount();
            for (int index = 0; index < childCount; index++) {
                final View child = pager.getChildAt(index);

                if (child.isSaveFromParentEnabled()) {
                    child.saveHierarchyState(savedViewStates);
                }
            }

            // The add-bank values are collected just before they are read, so the bundle holds the
            // current input.
            addBankView.collectValues();
            ArrayList<String> currentValues = addBankView.getValues();

            Bundle state = new Bundle();
            state.putParcelable("instanceState", super.saveState());
            state.putSparseParcelableArray("tagViews", savedViewStates);
            state.putStringArrayList("savedValues", currentValues);
            return state;
        }
    }
}
