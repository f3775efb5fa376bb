/*
 * Returns the Dynamic's value read as a string, with nothing else applied.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

public final class StringTypeConverter extends DynamicConverter<String> {
    
    @Override
    public final String convert(Dynamic dynamic) {
        return dynamic.asString();
    }
}
