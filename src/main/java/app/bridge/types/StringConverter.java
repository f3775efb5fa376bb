/*
 * Returns the Dynamic read as a string, without any conversion.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

public final class StringConverter extends DynamicConverter<String> {
    
    @Override
    public final String convert(Dynamic dynamic) {
        return dynamic.asString();
    }
}
