/*
 * Scrollable screen for choosing a payment date, showing the scheduled and due dates above a
 * calendar and a select button. Each date tapped in the calendar updates the scheduled-date label
 * and the calendar selection. It then asks the SelectDatePresenter to update the confirm state,
 * and the presenter can enable the select button through setConfirmButtonEnabled. bindContent
 * applies styles and text, bindPaymentDetails feeds the calendar with the eligible dates, and the
 * select button passes the calendar's current selection to the presenter. The scheduled-date text
 * is kept across state saves and parsed back into a calendar selection on restore.
 */
package com.obrito.plugin.payments.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.CalendarViewData;
import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.PaymentSummary;
import com.obrito.plugin.R;
import com.obrito.plugin.SelectDatePresenter;
import com.obrito.plugin.ThemeStyler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentDateView extends NestedScrollView {

    public TextView scheduledDateLabel;
    public TextView scheduledDateValue;
    public TextView dueDateLabel;
    public TextView dueDateValue;
    public SypiCalendarView calendarView;
    public AppCompatButton selectButton;

    public SelectDatePresenter dateListener;

    public ConfigManager contentProvider;

    /**
     * Formats tapped dates for the label and parses the saved label on restore; it is pinned to US
     * English so month abbreviations format and parse the same way on any device locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    public PaymentDateView(Context context) {
        this(context, null);
    }
    public PaymentDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentDateView(Context context, AttributeSet ats, int defaultStyle) {
        super(context, ats, defaultStyle);

        initViews();
    }

    /**
     * Fills the parent and stretches the content to the viewport height; the select button starts
     * disabled until the presenter enables it.
     */
    public final void initViews() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        LayoutInflater.from(getContext()).inflate(R.layout.select_payment_date_view, PaymentDateView.this, true);

        scheduledDateLabel = findViewById(R.id.select_payment_date_scheduled_date_label);
        scheduledDateValue = findViewById(R.id.select_payment_date_scheduled_date_value);
        dueDateLabel = findViewById(R.id.select_payment_date_due_date_label);
        dueDateValue = findViewById(R.id.select_payment_date_due_date_value);
        calendarView = findViewById(R.id.select_payment_date_calendar);
        selectButton = findViewById(R.id.select_payment_date_select_button);
        selectButton.setOnClickListener(selectClickListener);
        // setDateListener must be called before the first date is tapped, because
        // applySelectedDate calls the presenter without a null check.
        calendarView.setDateSelectListener(date -> setSelectedDate(this, date));

        selectButton.setEnabled(false);
    }

    /**
     * The content must be non-null here; the provider is also kept for the calendar data built in
     * bindPaymentDetails.
     */
    public void bindContent(ConfigManager content) {
        contentProvider = content;

        ThemeStyler styles = content.getStyles();

        content
            .getContent("payment", "selectDate", "scheduleDateLabel")
            .applyToTextView(scheduledDateLabel);
        content
            .getContent("payment", "selectDate", "dueDateLabel")
            .applyToTextView(dueDateLabel);
        content
            .getContent("payment", "selectDate", "selectDateButton")
            .applyToButton(selectButton);

        styles.applyTextOnSurface(scheduledDateValue);
        styles.applyTextOnSurface(dueDateValue);
    }

    public void setDateListener(SelectDatePresenter listener) {
        this.dateListener = listener;
    }

    /**
     * A null summary leaves every view as it was.
     */
    public void bindPaymentDetails(PaymentSummary paymentDetails) {
        if (paymentDetails != null) {
            List<Date> eligibleDates = new ArrayList<>();

            scheduledDateValue.setText(paymentDetails.getScheduledDateText());
            setDueDateLabels(paymentDetails);

            Date now = new Date(System.currentTimeMillis());
            Date scheduledDate = paymentDetails.getScheduledDate();
            for (Date date : paymentDetails.getScheduledDates()) {
                // Keeps dates later than now plus any date earlier today; for example, midnight
                // today passes through isToday, while dates from yesterday are dropped.
                if (DateUtils.isToday(date.getTime()) || date.after(now)) {
                    eligibleDates.add(date);
                }
            }

            CalendarViewData data = new CalendarViewData(now, scheduledDate,
                    paymentDetails.getDueDate(), eligibleDates, contentProvider);
            calendarView.setCalendarData(data);
        }
    }

    /**
     * The due-date label and value are shown or hidden together, depending only on whether a due
     * date exists.
     */
    private void setDueDateLabels(PaymentSummary paymentDetails) {
        if (paymentDetails.getDueDate() != null) {
            dueDateValue.setText(paymentDetails.getDueDateText());
            dueDateLabel.setVisibility(VISIBLE);
            dueDateValue.setVisibility(VISIBLE);
        }
        else {
            dueDateLabel.setVisibility(GONE);
            dueDateValue.setVisibility(GONE);
        }
    }

    public static SelectDatePresenter getDateListener(PaymentDateView view) {
        return view.dateListener;
    }

    public static SypiCalendarView getCalendarView(PaymentDateView view) {
        return view.calendarView;
    }

    public final View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getDateListener(PaymentDateView.this) != null) {
                getDateListener(PaymentDateView.this)
                        .onDateSelected(getCalendarView(PaymentDateView.this).getSelectedDate());
            }
        }
    };


    /**
     * Wraps the default state in a Bundle together with the scheduled-date label text exactly as
     * shown.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle myBundle = new Bundle();
        myBundle.putParcelable("instance_state", super.onSaveInstanceState());
        myBundle.putString("scheduled_date", scheduledDateValue.getText().toString());

        return myBundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state not saved by this class goes straight to the parent.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle myBundle = (Bundle) state;
        super.onRestoreInstanceState(myBundle.getParcelable("instance_state"));

        String scheduledDate = myBundle.getString("scheduled_date");
        scheduledDateValue.setText(scheduledDate);
        // Only text in the dateFormat pattern, such as text written by applySelectedDate, restores
        // the calendar selection; other text is still shown but leaves the calendar unchanged.
        try {
            calendarView.setSelectedDate(dateFormat.parse(scheduledDate));
        } catch (ParseException e) {
            // ignored
        }
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        selectButton.setEnabled(enabled);
    }

    /**
     * Static entry point used by the calendar callback set up in initViews.
     */
    public static void setSelectedDate(PaymentDateView view, Date date) {
        view.applySelectedDate(date);
    }

    private void applySelectedDate(Date date) {
        scheduledDateValue.setText(dateFormat.format(date));
        calendarView.setSelectedDate(date);
        dateListener.updateConfirmState(date);
    }
}
