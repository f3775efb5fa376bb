/*
 * Returns null for a JS null value, and otherwise the Dynamic read as a string.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

public final class NullableStringConverter extends DynamicConverter<String> {

    @Override
    public final String convert(Dynamic dynamic) {
        return dynamic.isNull() ? null : dynamic.asString();
    }
}
