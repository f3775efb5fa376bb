/*
 * Maps the Dynamic's string to the SecondOption constant of that exact name; any other name throws
 * IllegalArgumentException.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

import options.SecondOption;

public final class SecondEnumConverter extends DynamicConverter<SecondOption> {

    @Override
    public final SecondOption convert(Dynamic dynamic) {
        return SecondOption.valueOf(dynamic.asString());
    }
}
