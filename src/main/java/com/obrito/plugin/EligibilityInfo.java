/*
 * Reads a JSON object into an enrollment flag and a due date, parsing the date from MM/dd/yyyy
 * text; text that doesn't parse leaves the date null.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EligibilityInfo {

    public final boolean enrollmentEligible;
    public final Date dueDate;
    /**
     * Field initializers run before the constructor body, so this format exists when the
     * constructor calls parseDate. The format is lenient by default, so 02/30/2024 rolls over to
     * March 1.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    public EligibilityInfo(JsonObject root) {
        enrollmentEligible = JsonUtils.getBoolean(root, "enrollment_eligible", false);
        // the result is read but not used
        JsonUtils.getBoolean(root, "effective_current_cycle", false).booleanValue();
        String definedDate = JsonUtils.getStringOrEmpty(root, "effective_due_date");
        dueDate = parseDate(definedDate);
    }

    /**
     * Text that isn't in MM/dd/yyyy form makes parse throw, and that becomes null instead of
     * failing construction.
     */
    public final Date parseDate(String rawDate) {
        try {
            return dateFormat.parse(rawDate);
        } catch (ParseException ex) {
            return null;
        }
    }

    public Date getDueDate() {
        return dueDate;
    }
    public boolean getEnrollmentEligible() {
        return enrollmentEligible;
    }


}
