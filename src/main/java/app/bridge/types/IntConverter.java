/*
 * Reads the Dynamic as an int and returns it boxed as an Integer.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

public final class IntConverter extends DynamicConverter<Integer> {
    
    @Override
    public final Integer convert(Dynamic dynamic) {
        return dynamic.asInt();
    }
}
