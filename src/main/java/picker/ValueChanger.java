/*
 * A Runnable that moves an AndroidNative picker one step forward or back. It first calls the
 * superclass's non-public changeValueByOne by reflection and falls back to setValue if that fails.
 * It calls d() afterwards when notifyChanged is set.
 */
package picker;

import android.widget.NumberPicker;

import com.henninghall.date_picker.pickers.AndroidNative;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ValueChanger implements Runnable
{
    public final AndroidNative picker;
    public final AndroidNative target;
    public final boolean forward;
    public final boolean notifyChanged;

    public ValueChanger(AndroidNative picker, AndroidNative target, boolean forward, boolean notifyChanged)
    {
        this.picker = picker;
        this.target = target;
        this.forward = forward;
        this.notifyChanged = notifyChanged;
    }

    @Override
    public void run() {
        // AndroidNative is assignable to NumberPicker, so the picker's class hierarchy is used to
        // find the method.
        NumberPicker numberPicker = this.picker;
        try {
            // Call the hidden changeValueByOne of the picker's superclass through reflection.
            Method method = numberPicker.getClass().getSuperclass()
                    .getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            // The method found on picker's superclass is invoked on target, so target must be an
            // instance of that class.
            method.invoke(target, forward);
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            // Fall back to stepping the value directly.
            numberPicker.setValue((numberPicker.getValue() + (forward ? 1 : -1)) % numberPicker.getMaxValue());
        } catch (Throwable e) {
            // The value is still stepped before the error is rethrown, and d() is then skipped.
            numberPicker.setValue((numberPicker.getValue() + (forward ? 1 : -1)) % numberPicker.getMaxValue());
            throw e;
        }
        if (this.notifyChanged) {
            this.picker.d();
        }

    }
}
