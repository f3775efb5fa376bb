/*
 * Contract for hooking a value-change handler onto a given wheel.
 */
package app.picker;

import app.wheel.Wheel;

public interface ValueChangeRegistrar {
    void attachListener(Wheel picker);
}
