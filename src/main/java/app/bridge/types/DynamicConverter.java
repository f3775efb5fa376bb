/*
 * Base for converters that turn a React Native Dynamic into a T, with value holding an optional
 * preset.
 */
package app.bridge.types;

import com.facebook.react.bridge.Dynamic;

import java.io.Serializable;

public abstract class DynamicConverter<T> {

    public T value;
    
    public DynamicConverter(Serializable value) {
        this.value = (T) value;
    }

    public DynamicConverter() {}
    
    public abstract T convert(Dynamic dynamic);
}
