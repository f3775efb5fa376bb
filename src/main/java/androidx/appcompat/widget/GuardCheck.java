package androidx.appcompat.widget;

/**
 * Not AndroidX: the obfuscator's arithmetic helper that the guard checks call, (a + b) * c % m.
 */
public final class GuardCheck {
    private GuardCheck() {
    }

    public static int compute(int a, int b, int c, int m) {
        return (a + b) * c % m;
    }
}
