package com.obrito.plugin;

import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Arrays;

/**
 * Data Matrix ECC 200 data encoder with the ASCII, C40, Text, X12, EDIFACT and Base 256 modes.
 */
public final class CharClassifier {

    /**
     * Encodes the message into codewords, switching between encodation modes as needed,
     * and pads the result up to the data capacity of the chosen symbol.
     */
    public static String encodeHighLevel(String msg, SymbolShapeHint shape, GridDimensions minSize, GridDimensions maxSize) {
        OnStepListener[] encodingModes = new OnStepListener[6];
        encodingModes[0] = new AsciiEncoder();
        encodingModes[1] = new DataMatrixAsciiEncoder();
        encodingModes[2] = new TextEncodation();
        encodingModes[3] = new X12Encoder();
        encodingModes[4] = new EdifactEncodation();
        encodingModes[5] = new MessageEncoder();

        EncoderContext context = new EncoderContext(msg);
        context.setShape(shape);
        context.setSymbolInfoLimits(minSize, maxSize);

        if (msg.startsWith("[)>\u001E05\u001D") && msg.endsWith("\u001E\u0004")) {
            context.appendChar((char) 236);
            context.setSkipAtEnd(2);
            context.pos += 7;
        } else if (msg.startsWith("[)>\u001E06\u001D") && msg.endsWith("\u001E\u0004")) {
            context.appendChar((char) 237);
            context.setSkipAtEnd(2);
            context.pos += 7;
        }

        int encodingMode = 0; // Default mode
        while (context.hasMoreCharacters()) {
            encodingModes[encodingMode].onSelected(context);
            if (context.getNewEncoding() >= 0) {
                encodingMode = context.getNewEncoding();
                context.resetEncodation();
            }
        }

        int len = context.getCodewordCount();
        context.updateSymbolInfo();
        int capacity = context.getSymbolInfo().getDataCapacity();
        if (len < capacity && encodingMode != 0
                && encodingMode != 5) {
            context.appendChar('\u00fe'); //Unlatch (254)
        }

        // Padding
        StringBuilder codewords = context.getCodewords();
        if (codewords.length() < capacity) {
            codewords.append('\u0081');
        }
        while (codewords.length() < capacity) {
            codewords.append(encodePadChar('\u0081', codewords.length() + 1));
        }
        return context.getCodewords().toString();
    }

    /**
     * Estimates the codeword cost of the upcoming characters in every mode and returns
     * the mode to continue with.
     */
    public static int lookAheadTest(CharSequence msg, int startPos, int currentMode) {
        int len = msg.length();
        if (startPos >= len) {
            return currentMode;
        } else {
            float[] charCounts;
            if (currentMode == 0) {
                charCounts = new float[]{0, 1, 1, 1, 1, 1.25f};
            } else {
                charCounts = new float[]{1, 2, 2, 2, 2, 2.25f};
                charCounts[currentMode] = 0;
            }

            int charsProcessed = 0;

            while (true) {
                if (startPos + charsProcessed == len) {
                    byte[] mins = new byte[6];
                    int[] intCharCounts = new int[6];
                    int min = calculateCounts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                    int minCount = sumCounts(mins);
                    if (intCharCounts[0] == min) {
                        return 0;
                    }

                    if (minCount == 1 && mins[5] > 0) {
                        return 5;
                    }
                    if (minCount == 1 && mins[4] > 0) {
                        return 4;
                    }
                    if (minCount == 1 && mins[2] > 0) {
                        return 2;
                    }
                    if (minCount == 1 && mins[3] > 0) {
                        return 3;
                    }
                    return 1;
                }

                char c = msg.charAt(startPos + charsProcessed);
                ++charsProcessed;

                // ASCII
                if (isDigit(c)) {
                    charCounts[0] += 0.5f;
                } else if (isExtended(c)) {
                    charCounts[0] = (int) Math.ceil(charCounts[0]);
                    charCounts[0] += 2.0f;
                } else {
                    charCounts[0] = (int) Math.ceil(charCounts[0]);
                    charCounts[0]++;
                }

                // C40
                if (isTextChar(c)) {
                    charCounts[1] += 2.0f / 3.0f;
                } else if (isExtended(c)) {
                    charCounts[1] += 8.0f / 3.0f;
                } else {
                    charCounts[1] += 4.0f / 3.0f;
                }

                // TEXT
                if (isLowerTextChar(c)) {
                    charCounts[2] += 2.0f / 3.0f;
                } else if (isExtended(c)) {
                    charCounts[2] += 8.0f / 3.0f;
                } else {
                    charCounts[2] += 4.0f / 3.0f;
                }

                // X12 (ANSI X12)
                if (isC40Char(c)) {
                    charCounts[3] += 2.0f / 3.0f;
                } else if (isExtended(c)) {
                    charCounts[3] += 13.0f / 3.0f;
                } else {
                    charCounts[3] += 10.0f / 3.0f;
                }

                // EDIFACT
                if (isBasicChar(c)) {
                    charCounts[4] += 3.0f / 4.0f;
                } else if (isExtended(c)) {
                    charCounts[4] += 17.0f / 4.0f;
                } else {
                    charCounts[4] += 13.0f / 4.0f;
                }

                // BASE256 ( Binary shift )
                if (isEdgeChar(c)) {
                    charCounts[5] += 4.0f;
                } else {
                    charCounts[5]++;
                }

                if (charsProcessed >= 4) {
                    int[] intCharCounts = new int[6];
                    byte[] mins = new byte[6];
                    calculateCounts(charCounts, intCharCounts, Integer.MAX_VALUE, mins);
                    int minCount = sumCounts(mins);

                    int ascii = intCharCounts[0];
                    int bin = intCharCounts[5];
                    int c40 = intCharCounts[1];
                    int text = intCharCounts[2];
                    int x12 = intCharCounts[3];
                    int ed = intCharCounts[4];

                    if (ascii < bin && ascii < c40 && ascii < text && ascii < ed && ascii < x12) {
                        return 0;
                    }

                    if (bin < ascii ||
                            (mins[1] + mins[2]
                                    + mins[3] + mins[4]) == 0) {
                        return 5;
                    }

                    if (minCount == 1 && mins[4] > 0) {
                        return 4;
                    }
                    if (minCount == 1 && mins[2] > 0) {
                        return 2;
                    }
                    if (minCount == 1 && mins[3] > 0) {
                        return 3;
                    }

                    if (c40 + 1 < ascii && c40 + 1 < bin && c40 + 1 < ed && c40 + 1 < text) {
                        if (c40 < x12) {
                            return 1;
                        }
                        if (c40 == x12) {
                            int p = startPos + charsProcessed + 1;
                            while (p < len) {
                                char tc = msg.charAt(p);
                                if (isSpecialChar(tc)) {
                                    return 3;
                                }
                                if (!isC40Char(tc)) {
                                    break;
                                }
                                p++;
                            }
                            return 1;
                        }
                    }
                }
            }
        }
    }

    public static int calculateCounts(float[] charCounts, int[] intCharCounts, int min, byte[] mins) {
        Arrays.fill(mins, (byte) 0);
        for (int i = 0; i < 6; i++) {
            intCharCounts[i] = (int) Math.ceil(charCounts[i]);
            int current = intCharCounts[i];
            if (min > current) {
                min = current;
                Arrays.fill(mins, (byte) 0);
            }
            if (min == current) {
                mins[i]++;
            }
        }
        return min;
    }

    public static int sumCounts(byte[] mins) {
        int s = 0;
        for (int i = 0; i < 6; i++) {
            s += mins[i];
        }
        return s;
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isExtended(char c) {
        return c >= 128 && c <= 255;
    }

    public static boolean isTextChar(char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isBasicChar(char c) {
        return c >= 32 && c <= 94;
    }

    public static boolean isLowerTextChar(char c) {
        return c == ' ' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z');
    }

    /**
     * Never true, so every character costs one codeword in the Base 256 estimate.
     *
     * @param c the character being checked.
     * @return always false.
     */
    public static boolean isEdgeChar(char c) {
        return false;
    }

    /**
     * Checks whether the character is a carriage return '\r', an asterisk '*' or a greater-than sign '>'.
     *
     * @param c the character being checked.
     * @return true if the character is one of these three.
     */
    public static boolean isSpecialChar(char c) {
        return c == '\r' || c == '*' || c == '>';
    }

    /**
     * Checks whether the character belongs to the X12 set: the special characters above,
     * space, digits and upper-case letters.
     *
     * @param c the character being checked.
     * @return true if the character belongs to that set.
     */
    public static boolean isC40Char(char c) {
        return isSpecialChar(c) || c == ' ' || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z');
    }

    public static char encodePadChar(char firstCodeword, int position) {
        int tempVariable = firstCodeword + (position * 149 % 253) + 1;
        return (char) (tempVariable <= 254 ? tempVariable : tempVariable - 254);
    }

    public static int countDigits(CharSequence msg, int startPos) {
        int len = msg.length();
        int idx = startPos;
        if (idx < len) {
            char ch = msg.charAt(idx);
            while (isDigit(ch) && idx < len) {
                idx++;
                if (idx < len) {
                    ch = msg.charAt(idx);
                }
            }
        }
        return idx - startPos;
    }

    public static void throwIllegalCharacter(char c) {
        String s = Integer.toHexString(c);
        s = ("0000").substring(0, 4 - s.length()) + s;
        throw new IllegalArgumentException("" + c + "" + s + "");
    }
}
