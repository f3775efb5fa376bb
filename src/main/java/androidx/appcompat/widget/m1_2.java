package androidx.appcompat.widget;

/**
 * Not AndroidX: the obfuscator's arithmetic helper that the guard checks call, (a + b) * c % m.
 */
public final class m1_2 {
    private m1_2() {
    }

    public static int d(int a, int b, int c, int m) {
        return (a + b) * c % m;
    }
}
