/*
 * Copies characters from the encoder context into one length-prefixed block, stopping where the
 * look-ahead picks a different mode, then scrambles each character by its codeword position before
 * appending it.
 */
package com.obrito.plugin;

public final class MessageEncoder implements OnStepListener {

    @Override
    public void onSelected(EncoderContext eContext) {

        // Index 0 reserves room for the length prefix.
        StringBuilder buffer = new StringBuilder().append('\0');
        while (eContext.hasMoreCharacters()) {
            char c = eContext.getCurrentChar();
            buffer.append(c);

            eContext.pos++;

            int newMode = CharClassifier.lookAheadTest(
                    eContext.getMessage(),
                    eContext.pos,
                    getEncodingMode()
            );

            // On a mode change the context switches encoding and copying stops; the current
            // character is already in the block.
            if (newMode != getEncodingMode()) {
                eContext.setNewEncoding(newMode);
                break;
            }
        }

        // Counts the copied characters, leaving out the placeholder at index 0.
        final int dataCount = buffer.length() - 1;
        int r = (1 + dataCount + eContext.getCodewordCount());
        eContext.updateSymbolInfo(r);
        boolean restChars = (eContext.getSymbolInfo().getDataCapacity() - r) > 0;

        // The first character is replaced by the length prefix (one or two characters)
        if (eContext.hasMoreCharacters() || restChars) {
            if (dataCount <= 249) {
                buffer.setCharAt(0, (char) dataCount);
            } else if (dataCount > 249 && dataCount <= 1555) {
                // For example, 300 characters give a first character of 300 / 250 + 249 = 250 and
                // an inserted 300 % 250 = 50.
                buffer.setCharAt(0, (char) (dataCount / 250 + 249));
                buffer.insert(1, (char) (dataCount % 250));
            } else {
                throw new IllegalStateException(
                        "Message length not in valid ranges: " + dataCount
                );
            }
        }

        // The position is read again from getCodewordCount() for each character.
        for (int i = 0, c = buffer.length(); i < c; i++) {
            eContext.appendChar(encodeChar(
                    buffer.charAt(i),
                    eContext.getCodewordCount() + 1
            ));
        }
    }

    public static char encodeChar(char c, int codewordPosition) {
        // Example: 'A' (65) at position 1 gives 65 + 149 + 1 = 215; 200 at position 1 gives 350,
        // which wraps to 94.
        int tmp = c + ((149 * codewordPosition) % 255) + 1;
        return (char) ((tmp <= 255) ? tmp : tmp - 256);
    }

    public int getEncodingMode() {
        return 5;
    }
}
