/*
 * Maps the Dynamic's string to the ThirdOption constant of that exact name; any other name throws
 * IllegalArgumentException.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

import options.ThirdOption;

public final class ThirdEnumConverter extends DynamicConverter<ThirdOption> {

    @Override
    public final ThirdOption convert(Dynamic dynamic) {
        return ThirdOption.valueOf(dynamic.asString());
    }
}
