/*
 * Shows a horizontally paged month calendar and reports day taps through DateSelectListener. Each
 * page is a CalendarViewData copy that differs only in its reference month. The constructor
 * inflates the layout and builds the adapter from default data whose reference and selected dates
 * are the current time. setCalendarData rebuilds the month list and jumps to the selected date's
 * month, while setSelectedDate updates every month and bound page in place. Swiping is off, so one
 * shared CalendarPagerListener does all paging and appends months on demand. Saved state drops the
 * style service, and a restore keeps the one already set on the view.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obrito.plugin.CalendarViewData;
import com.obrito.plugin.DateUtils2;
import com.obrito.plugin.MonthView;
import com.obrito.plugin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SypiCalendarView extends LinearLayout {

    public ViewPager2 pager;
    public CalendarAdapter adapter;
    public DateSelectListener dateSelectListener;
    public MonthView.MonthViewListener pagerListener = new CalendarPagerListener(this);
    /**
     * Field initializers run before the constructor body, so this default data and pagerListener
     * already exist when setupViews builds the adapter.
     */
    public CalendarViewData calendarData = new CalendarViewData(
            new Date(System.currentTimeMillis()),
            new Date(System.currentTimeMillis()),
            null,
            new ArrayList<>(),
            null);

    public SypiCalendarView(Context context) {
        this(context, null);
    }

    public SypiCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These package-private accessors are what CalendarPagerListener uses to move the pager,
     * append months and read the selection.
     */
    ViewPager2 getPager() {
        return pager;
    }

    CalendarAdapter getAdapter() {
        return adapter;
    }

    CalendarViewData getCalendarData() {
        return calendarData;
    }

    DateSelectListener getDateSelectListener() {
        return dateSelectListener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's own state is nested under a key so the bundle can carry the calendar data
        // alongside it.
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        //the style service is not saved with the state
        CalendarViewData saved = calendarData.copy(calendarData.getReferenceDate(), calendarData.getCurrentSelectedDate(), calendarData.getDueDate(),
                calendarData.getEvents(), null);
        bundle.putSerializable("calendar_view_data_key", saved);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle did not come from onSaveInstanceState above, so it is passed
        // to the parent unchanged.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        Parcelable parcelable = bundle.getParcelable("saved_instance");
        super.onRestoreInstanceState(parcelable);

        // The saved data has no style service, so the one currently set on this view is kept.
        CalendarViewData saved = (CalendarViewData) bundle.getSerializable("calendar_view_data_key");
        if (saved != null) {
            // Restoring through setCalendarData rebuilds the adapter's months and moves the pager
            // to the saved selected month.
            setCalendarData(saved.copy(saved.getReferenceDate(), saved.getCurrentSelectedDate(),
                    saved.getDueDate(), saved.getEvents(), calendarData.getStyleService()));
        }
    }

    public final void setupViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_calendar_view, this, true);
        // The adapter starts with a single month; setCalendarData replaces it with the full list
        // from buildMonths.
        adapter = new CalendarAdapter(calendarData);
        pager = findViewById(R.id.calendarPager);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one built, so the delayed next and back moves
        // animate into an existing month.
        pager.setOffscreenPageLimit(1);
        pager.setFocusable(true);
        // With swiping disabled, the page changes only through CalendarPagerListener or
        // setCalendarData.
        pager.setUserInputEnabled(false); //disable swipes
    }

    public SypiCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    public void setDateSelectListener(DateSelectListener listener) {
        this.dateSelectListener = listener;
    }

    public Date getSelectedDate() {
        return calendarData.getCurrentSelectedDate();
    }

    public void setSelectedDate(Date date) {
        // Only the selected date changes; the reference month, due date, events and style service
        // are carried over.
        calendarData = calendarData.copy(calendarData.getReferenceDate(), date,
                calendarData.getDueDate(), calendarData.getEvents(), calendarData.getStyleService());
        // Updates the existing pages in place, so the month list and the pager position are left
        // as they are.
        adapter.updateSelectedDate(date);
    }

    public void setCalendarData(CalendarViewData data) {
        this.calendarData = data;
        adapter.updateData(data);
        if (data.getCurrentSelectedDate() != null) {
            // buildMonths places the reference month at index 0 and month i at index i, so a
            // distance of 2 selects page 2, the selected date's month.
            int monthDistance = DateUtils2.monthsBetween(data.getReferenceDate(),
                    data.getCurrentSelectedDate());
            pager.setCurrentItem(monthDistance, false);
        }
    }


    public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder> {

        /**
         * A month's index here is its pager position; holders collects every holder that has been
         * bound, so selection changes can reach the visible pages.
         */
        public final List<CalendarViewData> months = new ArrayList<>();
        public final List<CalendarViewHolder> holders = new ArrayList<>();

        public CalendarAdapter(CalendarViewData firstMonth) {
            months.add(firstMonth);
        }

        @NonNull
        @Override
        public CalendarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MonthView view = new MonthView(parent.getContext(), null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new CalendarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CalendarViewHolder holder, int position) {
            holder.bind(months.get(position), position);
            // Each bind appends, so a recycled holder can be listed more than once; the list is
            // cleared only by updateData.
            holders.add(holder);
        }

        @Override
        public int getItemCount() {
            return months.size();
        }

        /**
         * synchronized makes updateData, appendMonth and updateSelectedDate on this adapter run
         * one at a time over the shared lists.
         */
        synchronized public void updateData(CalendarViewData data) { //builds months up to the selected date, or one extra month by default
            if (data == null) {
                return;
            }
            List<CalendarViewData> list = buildMonths(data);
            months.clear();
            holders.clear();
            months.addAll(list);
            notifyDataSetChanged();
        }

        public final List<CalendarViewData> buildMonths(CalendarViewData data) {
            List<CalendarViewData> result = new ArrayList<>();
            result.add(data); //we need to build current month

            if (data.getCurrentSelectedDate() == null) { // we show the given month and the next one
                result.add(monthAfter(data));
            } else {
                int monthDistance = DateUtils2.monthsBetween(data.getReferenceDate(), data.getCurrentSelectedDate());
                // A distance of 0 is raised to 1 so a next month always exists: a selection in the
                // reference month gives 2 pages, and one 3 months later gives 4 (indices 0 to 3).
                if (monthDistance == 0) {
                    monthDistance += 1;
                }
                for (int i = 1; i <= monthDistance; i++) {
                    result.add(offsetMonth(data, i));
                }
            }

            return result;
        }

        synchronized public void appendMonth() {
            // The constructor and buildMonths each leave at least one entry, so size() - 1 is a
            // valid index.
            CalendarViewData last = months.get(months.size() - 1);
            if (last == null) {
                return;
            }
            CalendarViewData nextMonth = monthAfter(last);
            months.add(nextMonth);
            notifyDataSetChanged();
        }

        public final CalendarViewData monthAfter(CalendarViewData data) {
            return offsetMonth(data, 1);
        }

        public final CalendarViewData offsetMonth(CalendarViewData data, int monthOffset) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(data.getReferenceDate());
            // Calendar.add carries over into the year and clamps the day: November plus 2 gives
            // January of the next year, and January 31 plus 1 gives the last day of February.
            calendar.add(Calendar.MONTH, monthOffset);
            // Every generated month keeps the same selected date, due date, events and style
            // service as its source.
            return data.copy(calendar.getTime(), data.getCurrentSelectedDate(), data.getDueDate(), data.getEvents(), data.getStyleService());
        }

        /**
         * Both the stored data and the already-bound pages are updated, so visible months show the
         * new selection without a full rebind.
         */
        synchronized public void updateSelectedDate(Date date) {
            for (int i = 0; i < months.size(); i++) {
                CalendarViewData monthData = months.get(i);
                months.set(i, withDate(monthData, date));
            }
            for (int i = 0; i < holders.size(); i++) {
                CalendarViewHolder viewHolder = holders.get(i);
                viewHolder.highlightDate(date);
            }
        }

        public final CalendarViewData withDate(CalendarViewData data, Date date) {
            return data.copy(data.getReferenceDate(), date, data.getDueDate(), data.getEvents(), data.getStyleService());
        }

        public class CalendarViewHolder extends RecyclerView.ViewHolder {
            public final MonthView calendarView;

            public CalendarViewHolder(@NonNull View itemView) {
                super(itemView);
                this.calendarView = (MonthView) itemView;
            }

            public void bind(CalendarViewData m, Integer pagerPosition) {
                if (m != null) {
                    // All pages share pagerListener and get their pager position; null month data
                    // leaves the page showing its previous content.
                    calendarView.bind(m, pagerListener, pagerPosition);
                }
            }

            public void highlightDate(Date date) {
                calendarView.updateSelection(date);
            }
        }
    }


    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

}
