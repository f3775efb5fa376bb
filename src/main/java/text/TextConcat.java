package text;

/**
 * String concatenation through a given builder.
 */
public final class TextConcat {

    public static String concat(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }
}
