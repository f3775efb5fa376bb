/*
 * Produces one int from a two-word state. The first call checks initialized before and after
 * taking the lock, then runs ten shift-and-xor steps and keeps the low 32 bits of the last sum.
 * Later calls return that same int without advancing the state.
 */
package app.telemetry;

public final class RotatingRng {
    public static long state0 = -2101624302871065776L;
    public static long state1 = 3614113109146117983L;
    public static boolean initialized;

    public static Object lock = new Object();
    public static long value = 2;

    public static int nextInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (long l = 0L; l < 10L; l++) {
                        long tt = state0, uu = state1;
                        long ttt = uu ^ tt;
                        state0 = (tt >> 9 | tt << 55) ^ ttt ^ ttt << 14;
                        state1 = ttt << 36 | ttt >> 28;

                        // This is the sum of the words before the step runs, so the kept value
                        // comes from the state as it stood before the tenth update.
                        value = tt + uu;
                    }
                    initialized = true;
                }
            }
        }
        return (int) value;
    }
}
