// Stand-in for the phone-verification SDK (served by no registry): the result of a step the host
// answers, a value (a) or an error (b).
package eb;

public final class a_2<T> {

    private final T value;
    private final Throwable error;

    private a_2(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> a_2<T> a(T value) {
        return new a_2<>(value, null);
    }

    public static <T> a_2<T> b(Throwable error) {
        return new a_2<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }
}
