/*
 * Handles month navigation and day taps from the MonthView pages of a SypiCalendarView. Back and
 * next move the pager one page with animation, posted 10 ms later. Next first appends a month when
 * the pager is on the last page, so the calendar can grow forward without limit, while back does
 * nothing on the first page. A tapped day reaches the view's DateSelectListener only when it
 * differs from the currently selected day and a listener is set.
 */
package com.obrito.plugin.payments.view;

import com.obrito.plugin.CalendarCellData;
import com.obrito.plugin.DateUtils2;
import com.obrito.plugin.MonthView;

public class CalendarPagerListener implements MonthView.MonthViewListener {
    public final SypiCalendarView calendarView;

    public CalendarPagerListener(SypiCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onBack() {
        if (calendarView.getPager().getCurrentItem() == 0) {
            return;
        }
        calendarView.getPager().postDelayed(this::goPrevious, 10);
    }

    private void goPrevious() {
        calendarView.getPager().setCurrentItem(calendarView.getPager().getCurrentItem() - 1, true);
    }

    @Override
    public void onNext() {
        if (calendarView.getPager().getCurrentItem() == calendarView.getAdapter().getItemCount() - 1) {
            calendarView.getAdapter().appendMonth();
        }
        calendarView.getPager().postDelayed(this::goNext, 10);
    }

    private void goNext() {
        calendarView.getPager().setCurrentItem(calendarView.getPager().getCurrentItem() + 1, true);
    }

    @Override
    public void onCellSelected(CalendarCellData dateCellData) {
        if (DateUtils2.isSameDay(calendarView.getCalendarData().getCurrentSelectedDate(),
                dateCellData.getDate())) {
            return;
        }
        if (calendarView.getDateSelectListener() == null) {
            return;
        }
        calendarView.getDateSelectListener().onDateSelected(dateCellData.getDate());
    }
}
