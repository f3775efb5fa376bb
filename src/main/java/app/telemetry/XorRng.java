/*
 * The first call, checked against initialized before and after taking the static lock, runs ten
 * steps of a two-word xorshift-style update. It keeps the low 32 bits of the sum of the words
 * before the tenth step, and later calls return that int without advancing.
 */
package app.telemetry;

public final class XorRng {
    public static long state0 = -3178328434660554194L;
    public static long state1 = -6218711411348385814L;
    public static boolean initialized;

    public static Object lock = new Object();
    public static long value = 2;

    public static int nextInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (long l = 0L; l < 10L; l++) {
                        long tt = state0, uu = state1, ttt = uu;
                        long tttt = tt ^ tt << 23;
                        state0 = ttt;
                        // The >> shifts are arithmetic, so negative words have their sign bit
                        // filled in.
                        state1 = (tttt ^ uu ^ (tttt >> 18)) ^ (ttt >> 5);

                        value = uu + tt;
                    }
                    initialized = true;
                }
            }
        }
        return (int) value;
    }
}
