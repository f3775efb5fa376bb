/*
 * Maps the Dynamic's string to the FirstOption constant of that exact name; any other name throws
 * IllegalArgumentException.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

import options.FirstOption;

public final class FirstEnumConverter extends DynamicConverter<FirstOption> {
    
    @Override
    public final FirstOption convert(Dynamic dynamic) {
        return FirstOption.valueOf(dynamic.asString());
    }
}
