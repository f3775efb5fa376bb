/*
 * Holds device and screen attributes and writes them as one JSON object with short keys. The two
 * screen dimensions are always written, and each string field is written only when it is non-null,
 * so unset strings are left out of the output instead of being written as null.
 */
package app.telemetry;

import android.util.JsonWriter;

import com.belnevio.uba.Payload;

import java.io.IOException;

public final class DeviceInfoHolder extends Payload {


    public String manufacturer;
    public String model;
    public String os;
    public int width;
    public int height;
    public String browser;
    public String platform;
    public String bundleId;
    public String osVersion;

    @Override
    public final void serializeToJsonWriter(JsonWriter writer) throws IOException {
        writer.beginObject();
        // Width and height are ints with no null check, so a holder whose dimensions were never
        // set still writes 0 for both.
        writer.name("sw").value(width);
        writer.name("sh").value(this.height);

        if (manufacturer != null) {
            writer.name("mn").value(manufacturer);
        }

        if (model != null) {
            writer.name("md").value(model);
        }

        if (browser != null) {
            writer.name("br").value(browser);
        }
        if (os != null) {
            writer.name("os").value(os);
        }
        if (osVersion != null) {
            writer.name("osv").value(osVersion);
        }
        if (platform != null) {
            writer.name("sp").value(platform);
        }
        if (bundleId != null) {
            writer.name("bid").value(bundleId);
        }
        writer.endObject();
    }
}
