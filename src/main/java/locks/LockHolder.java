package locks;

import java.util.HashMap;
import java.util.Map;

import consentmodel.ConsentDisplayMode;

/**
 * The display mode of each region key; regions without an entry use ConsentDisplayMode.One.
 */
public final class LockHolder {
    public final Map<String, ConsentDisplayMode> values = new HashMap<>();

    public LockHolder() {
        // Opt-in regions get the categories sheet with analytics off.
        values.put("eu", ConsentDisplayMode.Two);
        values.put("gb", ConsentDisplayMode.Two);
        values.put("ch", ConsentDisplayMode.Three);
        values.put("br", ConsentDisplayMode.Four);
        values.put("us-ca", ConsentDisplayMode.Five);
    }
}
