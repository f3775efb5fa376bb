package com.obrito.plugin;

/**
 * Encoder for the Text encodation mode: as C40, with the lower-case letters in the basic set and the
 * upper-case ones shifted.
 */
public final class TextEncodation extends DataMatrixAsciiEncoder {

    @Override
    public int getEncodingMode() {
        return 2;
    }

    @Override
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\3');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'a' && c <= 'z') {
            sb.append((char) (c - 97 + 14));
            return 1;
        }
        if (c < ' ') {
            sb.append('\0'); //Shift 1 Set
            sb.append(c);
            return 2;
        }
        if (c <= '/') {
            sb.append('\1'); //Shift 2 Set
            sb.append((char) (c - 33));
            return 2;
        }
        if (c <= '@') {
            sb.append('\1'); //Shift 2 Set
            sb.append((char) (c - 58 + 15));
            return 2;
        }
        if (c >= '[' && c <= '_') {
            sb.append('\1'); //Shift 2 Set
            sb.append((char) (c - 91 + 22));
            return 2;
        }
        if (c == '`') {
            sb.append('\2'); //Shift 3 Set
            sb.append((char) 0);
            return 2;
        }
        if (c <= 'Z') {
            sb.append('\2'); //Shift 3 Set
            sb.append((char) (c - 65 + 1));
            return 2;
        }
        if (c <= 127) {
            sb.append('\2'); //Shift 3 Set
            sb.append((char) (c - 123 + 27));
            return 2;
        }
        sb.append("\1\u001e"); //Shift 2, Upper Shift
        return 2 + encodeChar((char) (c - 128), sb);
    }
}
