package com.obrito.plugin;

/**
 * Packs characters into groups of three values, each group written as two codewords.
 */
public class DataMatrixAsciiEncoder implements OnStepListener {

    @Override
    public void onSelected(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMoreCharacters()) {
            char c = context.getCurrentChar();
            context.pos++;
            int count = encodeChar(c, buffer);

            int unwritten = buffer.length() / 3 * 2;
            int codewordCount = context.getCodewordCount() + unwritten;
            context.updateSymbolInfo(codewordCount);
            int available = context.getSymbolInfo().getDataCapacity() - codewordCount;

            if (!context.hasMoreCharacters()) {
                // end of input: step back over trailing characters before finishing
                StringBuilder removed = new StringBuilder();
                if (buffer.length() % 3 == 2 && (available < 2 || available > 2)) {
                    count = undoLastCharacter(context, buffer, removed, count);
                }
                while (buffer.length() % 3 == 1 && (count <= 3 && available != 1 || count > 3)) {
                    count = undoLastCharacter(context, buffer, removed, count);
                }
                break;
            }

            if (buffer.length() % 3 != 0) {
                continue;
            }

            int newMode = CharClassifier.lookAheadTest(context.getMessage(), context.pos, getEncodingMode());
            if (newMode != getEncodingMode()) {

                context.setNewEncoding(newMode);

                break;
            }
        }

        finishEncoding(context, buffer);
    }

    public final int undoLastCharacter(EncoderContext context, StringBuilder buffer, StringBuilder removed, int lastCharSize) {
        int length = buffer.length();
        buffer.delete(length - lastCharSize, length);
        context.pos--;
        int size = encodeChar(context.getCurrentChar(), removed);
        context.resetSymbolInfo();
        return size;
    }

    public int getEncodingMode() {
        return 1;
    }

    /**
     * Handle "end of data" situations
     *
     * @param context the encoder context
     * @param buffer  the buffer with the remaining encoded characters
     */
    public void finishEncoding(EncoderContext context, StringBuilder buffer) {
        int rest = buffer.length() / 3 * 2;
        int unwritten = rest + context.getCodewordCount();
        context.updateSymbolInfo(unwritten);

        int capacity = context.getSymbolInfo().getDataCapacity();
        int available = capacity - unwritten;

        //Get remaining characters and append them with pad characters
        switch (buffer.length() % 3) {
            case 0:
                //No unencoded characters left so we have complete blocks with no remainder
                while (buffer.length() >= 3) {
                    writeCodewords(context, buffer);
                }
                if (available > 0 || context.hasMoreCharacters()) {
                    context.appendChar('\u00fe');
                }
                break;

            case 1:
                //Exactly one additional character is left to encode

                if (available == 1) {

                    while (buffer.length() >= 3) {
                        writeCodewords(context, buffer);
                    }
                    if (context.hasMoreCharacters()) {
                        context.appendChar('\u00fe');
                    }

                    context.pos--;
                } else {
                    throw new IllegalStateException("Unexpected case. Please report!");
                }
                break;
            case 2:
                buffer.append('\0');
                while (buffer.length() >= 3) {
                    writeCodewords(context, buffer);
                }
                if (context.hasMoreCharacters()) {
                    context.appendChar('\u00fe');
                }
                break;
        }

        context.setNewEncoding(0);
    }

    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append((char) 3);
            return 1;
        } else if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        } else if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        } else if (c >= 0 && c <= 31) {
            sb.append('\0');
            sb.append(c);
            return 2;
        } else if (c >= 33 && c <= 47) {
            sb.append('\u0001');
            sb.append((char) (c - 33));
            return 2;
        } else if (c >= 58 && c <= 64) {
            sb.append('\u0001');
            sb.append((char) (c - 58 + 15));
            return 2;
        } else if (c >= 91 && c <= 95) {
            sb.append('\u0001');
            sb.append((char) (c - 91 + 22));
            return 2;
        } else if (c >= 96 && c <= 127) {
            sb.append('\u0002');
            sb.append((char) (c - 96));
            return 2;
        } else if (c <= 127) {
            throw new IllegalArgumentException("Illegal character: " + c);
        }

        sb.append("\u0001\u001e");

        return 2 + encodeChar((char) (c - 128), sb);
    }

    public static void writeCodewords(EncoderContext context, StringBuilder buffer) {
        String codewords = encodeTriplet(buffer, 0);
        context.appendString(codewords);
        buffer.delete(0, 3);
    }

    // packs three values into one number and splits it into two codewords
    public static String encodeTriplet(CharSequence sequence, int off) {
        char c1 = sequence.charAt(off);
        char c2 = sequence.charAt(off + 1);
        int v = (1600 * c1) + (40 * c2) + sequence.charAt(off + 2) + 1;
        char cw1 = (char) (v / 256);
        char cw2 = (char) (v % 256);
        return new String(new char[]{cw1, cw2});
    }

}
