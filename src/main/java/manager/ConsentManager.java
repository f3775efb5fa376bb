package manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The shared preferences that hold the saved consent and the time of the last consent record.
 */
public final class ConsentManager {
    public static ConsentManager instance;

    /** A record sent within this time is recent, so no new one is sent. */
    public static final long RECORD_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;

    public final SharedPreferences prefs;

    public ConsentManager(Context context) {
        this.prefs = context.getSharedPreferences("osano_consent", Context.MODE_PRIVATE);
    }

    public boolean hasRecentRecord() {
        long recordedAt = prefs.getLong("key_last_recorded_at", 0L);
        return recordedAt != 0L && Calendar.getInstance().getTimeInMillis() - recordedAt < RECORD_INTERVAL_MILLIS;
    }
}
