package locales;

import org.apache.commons.lang3.LocaleUtils;

import java.util.Locale;

public final class LocaleParser {

    /**
     * The locale of an identifier such as "en" or "en_US"; an identifier of another form throws
     * IllegalArgumentException.
     */
    public static Locale parse(String identifier) {
        return LocaleUtils.toLocale(identifier);
    }
}
