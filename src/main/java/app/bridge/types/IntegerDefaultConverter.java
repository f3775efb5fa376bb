/*
 * Reads the Dynamic as an int, and presets value to 1 before any conversion runs.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

public final class IntegerDefaultConverter extends DynamicConverter<Integer> {

    public IntegerDefaultConverter() {
        super(Integer.valueOf(1));
    }

    @Override
    public final Integer convert(Dynamic dynamic) {
        return dynamic.asInt();
    }
}
