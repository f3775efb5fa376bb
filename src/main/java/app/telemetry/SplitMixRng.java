/*
 * The first call, checked against initialized before and after taking the static lock, adds a
 * constant to state ten times and scrambles each sum with two multiply-and-xorshift rounds. It
 * keeps the low 32 bits of the tenth result, and every later call returns that int unchanged.
 */
package app.telemetry;

public final class SplitMixRng {
    public static long state = -5566878454259071868L;
    public static boolean initialized;

    public static Object lock = new Object();
    public static long value = 1;

    public static int nextInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (long l = 0L; l < 10L; l++) {
                        // Only the tenth pass's output survives in value, while state keeps all
                        // ten increments.
                        long tt = (state += -7046029254386353131L);
                        tt = (tt ^ (tt >> 30)) * -4658895280553007687L;
                        tt = (tt ^ (tt >> 27)) * -7723592293110705685L;
                        value = tt ^ (tt >> 31);
                    }
                    initialized = true;
                }
            }
        }
        return (int) value;
    }
}
