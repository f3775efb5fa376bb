/*
 * Turns a locale identifier from the Dynamic into whatever LocaleParser returns, after replacing
 * '-' with '_', so "en-US" becomes "en_US". The preset value and the locale field both start from
 * the device default locale. convert stores the normalized identifier in locale before parsing, so
 * locale keeps it even if parsing then throws.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

import java.io.Serializable;
import java.util.Locale;

import locales.LocaleParser;

public final class LocaleConverter extends DynamicConverter<Serializable> {

    public String locale = Locale.getDefault()
        .toLanguageTag()
        .replace('-', '_');

    // falls back to the part before the first '_' when the full identifier is rejected
    private static Serializable parseLocale(String string) {
        try {
            return LocaleParser.parse(string);
        } catch (Exception ignore) {
            // With no '_' in the string, indexOf gives -1, substring throws, and that exception
            // reaches the caller.
            return LocaleParser.parse(string.substring(0, string.indexOf("_")));
        }
    }

    public LocaleConverter() {
        super(parseLocale(Locale.getDefault()
            .toLanguageTag()
            .replace('-', '_')));
    }

    @Override
    public final Serializable convert(Dynamic dynamic) {
        String identifier = dynamic.asString().replace('-', '_');
        locale = identifier;
        return parseLocale(identifier);
    }
}
