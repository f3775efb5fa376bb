/*
 * Attaches a value-change listener to a wheel. Once no wheel's pickerView.a() returns true, the
 * listener checks the date built from the wheels. An unparseable date, or one outside the minimum
 * or maximum, makes the UI scroll to a usable date and sends nothing. Otherwise the parsed date is
 * stored in the picker state and sent as a React Native dateChange event carrying an ISO UTC
 * string, the wheels' display text and the picker id.
 */
package app.picker;

import android.view.View;

import app.core.PickerState;
import app.core.ReactContextHolder;
import app.handler.ValueChangeContext;
import app.ui.PickerUi;
import app.wheel.Wheel;
import app.wheels.Wheels;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DatePickerListener implements ValueChangeRegistrar {
    public final ValueChangeContext state;

    public DatePickerListener(ValueChangeContext state) {
        this.state = state;
    }

    @Override
    public final void attachListener(final Wheel picker) {
        picker.pickerView.setOnValueChangedListener(
                new com.henninghall.date_picker.pickers.b_2.a_2() {
                    public final void a() {
                        // wait until no wheel is spinning any more
                        for (Object wheel : ((Wheels) state.wheels).getAll()) {
                            if (((Wheel) wheel).pickerView.a()) return;
                        }
                        DateFormat dateFormat = state.getDateFormat();

                        Calendar c = null;
                            boolean success;
                            // Strict parsing of candidate 0 rejects strings whose fields are out
                            // of range, such as a day past the end of its month, which lenient
                            // parsing would roll over into the next month.
                            String today = ((Wheels) state.wheels).getDateString(0);
                            try {
                                dateFormat.setLenient(false);
                                dateFormat.parse(today);
                                success = true;
                            } catch (ParseException e_) {
                                success = false;
                            }

                            if (!success) {
                                // the selected date is invalid; scroll to the first valid one found
                                DateFormat dateFormat_ = state.getDateFormat();
                                dateFormat_.setLenient(false);

                                // Tries indices 0 through 9 in order and keeps the first string
                                // that parses strictly; if none of the ten parses, c stays null
                                // and no scroll happens.
                                for (int i = 0; i < 10; i++) {
                                    try {
                                        String date = ((Wheels) state.wheels).getDateString(i);
                                        // The Calendar uses the picker's time zone rather than the
                                        // default zone.
                                        Calendar instance = Calendar.getInstance(((PickerState) state.pickerState).getTimeZone());
                                        instance.setTime(dateFormat_.parse(date));
                                        c = instance;
                                        break;
                                    } catch (ParseException e) {
                                        // continue
                                    }
                                }
                                if (c != null) ((PickerUi) state.ui).scrollTo(c);
                                // Returns without an event; only a date that passes every check
                                // reaches the emit below.
                                return;
                            }

                            DateFormat dateFormat_ = state.getDateFormat();
                            String today_ = ((Wheels) state.wheels).getDateString(0);
                            Calendar instance = Calendar.getInstance(((PickerState) state.pickerState).getTimeZone());
                            try {
                                // Lenient parsing here, after the strict check has passed, turns
                                // the already-valid string into a Calendar; a failure only prints
                                // the stack trace, and the null check below then returns.
                                dateFormat_.setLenient(true);
                                instance.setTime(dateFormat_.parse(today_));
                                c = instance;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (c == null) return;

                            // A date outside an optional bound is moved to that bound and no event
                            // is sent; for example, with a minimum one day after the chosen date,
                            // the UI scrolls to the minimum.
                            Calendar minDate = ((PickerState) state.pickerState).getMinimumDate();
                            if (minDate != null && c.before(minDate)) {
                                ((PickerUi) state.ui).scrollTo(minDate);
                                return;
                            }
                            Calendar maxDate = ((PickerState) state.pickerState).getMaximumDate();
                            if (maxDate != null && c.after(maxDate)) {
                                ((PickerUi) state.ui).scrollTo(maxDate);
                                return;
                            }

                            Wheels wheels = (Wheels) ((PickerUi) state.ui).wheels;
                            StringBuilder builder = new StringBuilder();
                            // Joins each visible wheel's formatted value in display order, adding
                            // nothing between them, to build the dateString sent with the event.
                            for (Wheel wheel : wheels.getOrderedVisible()) {
                                int value = wheel.pickerView.getValue();
                                builder.append(wheel.formatValue(wheel.values.get(value)));
                            }
                            String dateString = builder.toString();
                            ((PickerState) ((PickerUi) state.ui).state).date = c;
                            String id = (String) ((PickerState) state.pickerState).idProp.value;
                            View view = (View) state.view;

                            WritableMap event = Arguments.createMap();
                            // Formats in UTC with a literal Z suffix and milliseconds, regardless
                            // of the picker's zone; for example, midnight in a zone two hours
                            // ahead of UTC is reported as 22:00 on the previous day.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String dateAsIsoString = simpleDateFormat.format(c.getTime());
                            event.putString("date", dateAsIsoString);
                            event.putString("dateString", dateString);
                            event.putString("id", id);
                            // Sent to the view's id under the name dateChange, through the context
                            // held statically in ReactContextHolder.
                            ReactContextHolder.context.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "dateChange", event);
            }
                                                      });
    }
}
