package app.telemetry;

/**
 * The look-ups of hidden strings. The hidden texts were stripped from this build (every caller
 * passes ""), and nothing here decodes: each method gives back the text it was given, so the
 * look-ups built on it can't come right (the README names them).
 */
public final class StringDecryptor {
    private StringDecryptor() {
    }

    public static String decrypt(String text, char k1, char k2) {
        return text;
    }

    public static String decrypt(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String decryptShort(String text, char k1, char k2) {
        return text;
    }

    public static String decryptPair(String text, char k1, char k2) {
        return text;
    }

    public static String decryptTriple(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String decode(String text, char k1, char k2) {
        return text;
    }

    public static String decode(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String decodeInt(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String decodeWithTwoKeys(String text, char k1, char k2) {
        return text;
    }

    public static String decodeWithThreeKeys(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String decodeWithOneCharDecoder(String text, char k1, char k2) {
        return text;
    }

    public static String decodeWithTwoCharDecoder(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String decodeWithThreeCharDecoder(String text, char k1, char k2, char k3) {
        return text;
    }

    public static String unmask(String text, char k1, char k2) {
        return text;
    }
}
