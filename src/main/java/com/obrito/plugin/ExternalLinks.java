/*
 * Holds static helpers that act on the plug-in's current activity (showing or hiding the soft
 * keyboard, opening the dialer, an e-mail app or a URL) and that format or parse dates, names and
 * money amounts. The activity comes from SypiSdk.getCurrentActivity, and each keyboard helper
 * quietly does nothing when it is null. The intent helpers catch and log any Throwable instead.
 * The money helpers treat every digit in an amount string as cents, so formatCurrencyString and
 * parseCurrencyToInt match formatCents and read back what it writes.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers for direct OS actions (keyboard, dialer, e-mail, browser)
 * and for formatting amounts and dates.
 */
public class ExternalLinks {
    /**
     * Used by formatCents and parseCurrencyToInt. The part before ';' formats positive amounts
     * with grouping and exactly two decimals. The part after it supplies the "-$" prefix for
     * negatives. The field is public and mutable, so changing it changes every amount formatted
     * afterwards.
     */
    public static String currencyPattern;

    static {
        Pattern.compile("[^-.\\d]");
        currencyPattern = "$###,###,##0.00;-$###,###,###0.00";
    }


    /**
     * toggle the soft keyboard visible/invisible
     */
    public static void toggleKeyboard() {
        Activity activity = SypiSdk.getCurrentActivity();
        // Without a current plug-in activity there is no window to act on, so the call is a no-op.
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // toggleSoftInput flips the current state, so this hides the keyboard if it is already
            // showing.
            manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * request focus for the view and toggle the soft keyboard
     */
    public static void requestFocusAndShowKeyboard(final View view) {
        // Focus is requested first so the keyboard toggle acts on this view. The view must not be
        // null.
        view.requestFocus();

        toggleKeyboardLater(view);
    }

    /**
     * toggle the soft keyboard once the view has been laid out
     */
    public static void toggleKeyboardLater(final View view) {
        // The toggle is queued on the view's UI thread and runs after the current pass, including
        // the focus change just requested.
        view.post(new Runnable() {
            @Override
            public void run() {
                ExternalLinks.toggleKeyboard();
            }
        });
    }

    /**
     * show the soft keyboard for the given view
     */
    public static void showKeyboard(View view) {
        Activity activity = SypiSdk.getCurrentActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // The keyboard is only requested when both a target view and the input manager exist.
        if (view != null && manager != null) {
            manager.showSoftInput(view, 0);
        }
    }

    /**
     * forcibly hide the soft keyboard
     */
    public static void hideKeyboard() {
        // Passing null leaves the focused view's window as the only token that can be used.
        hideKeyboard((View) null);
    }


    /**
     * forcibly hide the soft keyboard
     */
    public static void hideKeyboardOrView() {
        hideKeyboardOrView((View) null);
    }

    public static void hideKeyboard(View preferedKeyboard) {
        Activity activity = SypiSdk.getCurrentActivity();
        if (activity == null) {
            return;
        }
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // The focused view's window is preferred; the given view is only a fallback. With neither
        // one, nothing is hidden.
        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        } else if (preferedKeyboard != null) {
            inputManager.hideSoftInputFromWindow(preferedKeyboard.getWindowToken(), 0);
        }

    }

    public static void hideKeyboardOrView(View prefered) {
        Activity activity = SypiSdk.getCurrentActivity();
        if (activity == null) {
            return;
        }
        final InputMethodManager inputManager = (InputMethodManager) activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        final View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        } else if (prefered != null) {
            inputManager.hideSoftInputFromWindow(prefered.getWindowToken(), 0);

        }

    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean alwaysTrue() {
        return true;
    }

    public static String formatDate(String format, Date d) {
        String returnStr = "";
        try {
            // The device's default locale applies to names in the pattern. A bad pattern or a null
            // date is logged and gives "".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            returnStr = simpleDateFormat.format(d);

        } catch (Exception e) {
            Logger.logException(e);
        }
        return returnStr;
    }

    public static String reformatDate(String inputDateFormat, String outputDateFormat, String date) {
        String result = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
            Date d = simpleDateFormat.parse(date);
            // The same formatter is reused with the new pattern, so parsing and output share one
            // locale. A parse failure is logged and gives "".
            simpleDateFormat.applyPattern(outputDateFormat);
            result = simpleDateFormat.format(d);

        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    public static String toTitleCase(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // A one-character value is simply upper-cased.
        if (value.length() == 1) {
            return value.toUpperCase();
        }
        StringBuffer convertedString = new StringBuffer(value.length());
        // The split is on single spaces, so runs of spaces yield empty words. Those are appended
        // as nothing plus a space, which keeps the inner spacing. For example, "hELLO wORLD"
        // becomes "Hello World".
        String[] words = value.split(" ");
        for (String word : words) {
            if (word.length() > 1) {
                convertedString.append(word.substring(0, 1).toUpperCase());
                convertedString.append(word.substring(1).toLowerCase());
            } else {
                convertedString.append(word.toUpperCase());
            }
            convertedString.append(" ");
        }
        // trim drops the separator added after the last word and any leading spaces.
        return convertedString.toString().trim();
    }

    public static String formatDollars(int dollars) {

        // Grouping follows the default locale: 1234567 gives "$1,234,567" in a US locale. The "$"
        // prefix is always added whatever the locale.
        String formatted = NumberFormat.getNumberInstance().format(dollars);

        return String.format(Locale.getDefault(), "$%s", formatted);

    }

    public static String formatCurrencyString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // '$', ',' and '.' are removed and the remaining digits are read as cents. "$12.34"
        // becomes 1234 and then "$12.34", while "12.3" becomes 123 and then "$1.23". A minus sign
        // survives, giving a negative amount.
        String numberOnly = value.replaceAll("[$,.]", "");
        if (TextUtils.isEmpty(numberOnly)) {
            return "";
        }
        String res;
        try {
            res = formatCents(Integer.parseInt(numberOnly));
        } catch (Exception e) {
            Logger.logException(e);
            // Text that still fails to parse returns null, unlike empty input, which returns "".
            // Callers must handle both results.
            return null;
        }
        return res;
    }

    public static String formatDigitsAsCurrency(String value) {
        try {
            // Every non-digit is removed, including a minus sign and the decimal point, so
            // "-12.50" becomes 1250 and then "$1,250". Null input, input with no digits, or a
            // value beyond int range is logged and gives "".
            String numberOnly = value.replaceAll("\\D+", "");
            int amount = Integer.parseInt(numberOnly);
            return formatDollars(amount);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static int parseCurrencyToInt(String currency) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        format.applyPattern(currencyPattern);
        // The symbols are stripped as in formatCurrencyString, so "$1,234.56" gives 123456 cents
        // and "-$5.00" gives -500. Any other leftover character makes parseInt throw
        // NumberFormatException to the caller.
        String digitsOnly = currency.replaceAll("[$,.]", "");
        // Input made only of '$', ',' and '.' counts as zero.
        if (TextUtils.isEmpty(digitsOnly)) {
            return 0;
        }
        return Integer.parseInt(digitsOnly);
    }

    public static void dialPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // A missing activity or a missing handler is caught and logged.
            String value = "tel:" + phone;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(value));
            SypiSdk.getCurrentActivity().startActivity(intent);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static void sendEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        try {
            String value = "mailto:" + email;
            // ACTION_SENDTO with a mailto URI offers only apps that handle e-mail addresses.
            Intent transactionsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(value));
            SypiSdk.getCurrentActivity().startActivity(transactionsIntent);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // The URL is handed unchanged to whichever app handles ACTION_VIEW for it.
            Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SypiSdk.getCurrentActivity().startActivity(internetIntent);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static String formatCents(int cents) {
        Locale locale = Locale.US;
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        // A US locale and the shared pattern are used whatever the device locale is.
        formatter.setCurrency(Currency.getInstance(locale));
        formatter.applyPattern(currencyPattern);
        // Cents are scaled to a decimal amount: 123456 becomes 1234.56, formatted as "$1,234.56".
        // -5 becomes -0.05, formatted as "-$0.05".
        double dbl = cents / 100d;
        String amount = formatter.format(dbl);
        return String.format(locale, "%s", amount);
    }

    public static Pair<Integer, Integer> getScreenSize() {
        // The system resources report the whole display in pixels for the current orientation, not
        // the app window.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return new Pair<>(width, height);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, as in airplane mode, gives false, just like a network that is present
        // but not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Throws when the device has no network connection, so a caller can stop before sending a
     * request.
     */
    public static void ensureOnline() {
        // The check runs against the SDK's application context.
        if (!isNetworkConnected(SypiSdk.getInstance().getAppContext())) {
            throw new IllegalStateException("No network connection");
        }
    }

    public static boolean isOnlineAndPlayReady(Context context) {
        // alwaysTrue returns true, so the result is exactly the Play services check.
        return alwaysTrue() && isPlayServicesAvailable(context);
    }
}
