/*
 * Keeps sixteen 64-bit state words in separate static fields, read by position through stateAt.
 * step advances a circular index, mixes the word it left with the word it arrives at, stores the
 * mix at the new position and returns it times a constant. On first use, nextInt runs step ten
 * times under the static lock. From then on it returns the low 32 bits of the last result without
 * stepping again. Calling step directly before that first use changes what nextInt produces,
 * because it shares the index and state.
 */
package app.telemetry;

public final class StateMixer {
    public static long state0 = -5084745514873014337L;
    public static long state1 = 2630616392732417530L;
    public static long state2 = 7478465574025835826L;
    public static long state3 = 7022369605727416609L;
    public static long state4 = 160266656502623442L;
    public static long state5 = -8700248012386967740L;
    public static long state6 = -1342584700512994112L;
    public static long state7 = -1390923315858554773L;
    public static long state8 = -3042435524378257183L;
    public static long state9 = 4968755467428373464L;
    public static long state10 = -7593932281198290919L;
    public static long state11 = 1912206881912685146L;
    public static long state12 = -6801326578610052936L;
    public static long state13 = 4672697134570717666L;
    public static long state14 = -3801660981446252492L;
    public static long state15 = 1728624638537719382L;

    public static boolean initialized;
    /**
     * Position of the word written last. It starts at 0, so the first step reads state0 and writes
     * state1.
     */
    public static int index;
    /**
     * This must stay a power of two, because the index wraps by masking with STATE_COUNT - 1.
     */
    private static final int STATE_COUNT = 16;

    // xorshift1024*-style step over the sixteen state words
    public static long step() {
        long previous = stateAt(index);
        // + binds tighter than &, so this is (index + 1) & 15: 15 wraps to 0, and 3 becomes 4.
        index = index + 1 & STATE_COUNT - 1;
        long current = stateAt(index);
        // The right shifts here and below are arithmetic (>>), so negative words have their sign
        // bit copied in.
        long mixed = current ^ current << 31;
        long newState = previous >> 30 ^ (mixed >> 11 ^ (mixed ^ previous));

        // Stores the new word at the position just read as current, so each step replaces exactly
        // one of the sixteen words.
        switch (index) {
            case 0:
                state0 = newState;
                break;
            case 1:
                state1 = newState;
                break;
            case 2:
                state2 = newState;
                break;
            case 3:
                state3 = newState;
                break;
            case 4:
                state4 = newState;
                break;
            case 5:
                state5 = newState;
                break;
            case 6:
                state6 = newState;
                break;
            case 7:
                state7 = newState;
                break;
            case 8:
                state8 = newState;
                break;
            case 9:
                state9 = newState;
                break;
            case 10:
                state10 = newState;
                break;
            case 11:
                state11 = newState;
                break;
            case 12:
                state12 = newState;
                break;
            case 13:
                state13 = newState;
                break;
            case 14:
                state14 = newState;
                break;
            case 15:
                state15 = newState;
                break;
        }
        // Reads back the word just stored, so the result is newState times the constant, wrapping
        // modulo 2^64.
        return stateAt(index) * 1181783497276652981L;
    }

    /**
     * Positions outside 0..15 return 0 instead of throwing.
     */
    public static long stateAt(int position) {
        switch (position) {
            case 0:
                return state0;
            case 1:
                return state1;
            case 2:
                return state2;
            case 3:
                return state3;
            case 4:
                return state4;
            case 5:
                return state5;
            case 6:
                return state6;
            case 7:
                return state7;
            case 8:
                return state8;
            case 9:
                return state9;
            case 10:
                return state10;
            case 11:
                return state11;
            case 12:
                return state12;
            case 13:
                return state13;
            case 14:
                return state14;
            case 15:
                return state15;
            default:
                return 0;
        }
    }

    public static Object lock = new Object();
    public static long value = 16;

    /**
     * Checked before and after taking the lock so that only the first caller runs the ten steps.
     * value then holds the tenth step's result.
     */
    public static int nextInt() {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    for (long l = 0L; l < 10L; l++)
                        value = step();
                    initialized = true;
                }
            }
        }
        return (int) value;
    }
}
