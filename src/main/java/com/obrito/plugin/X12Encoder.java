/*
 * Encodes runs of characters in X12 mode, mode 3. Each character becomes one value from 0 to 39,
 * and every full group of three values is written out as codewords. After each group a look-ahead
 * may switch the encoder back to ASCII. Characters left over in the buffer are handed back by
 * rewinding the position.
 */
package com.obrito.plugin;

/**
 * <p>Encoder for the X12 encodation mode.</p>
 */
public final class X12Encoder extends DataMatrixAsciiEncoder {

	@Override
	public void onSelected(EncoderContext context) {
		StringBuilder buffer = new StringBuilder();
		while (context.hasMoreCharacters()) {
			char c = context.getCurrentChar();
			context.pos++;

			encodeChar(c, buffer);

			// Example: "AB1" gives values 14, 15 and 5. Once the length reaches a multiple of
			// three they are written, and only then is a mode switch considered.
			if (buffer.length() % 3 == 0) {
				writeCodewords(context, buffer);

				int newMode = CharClassifier.lookAheadTest(context.getMessage(), context.pos, getEncodingMode());
				if (newMode != getEncodingMode()) {
					// Return to ASCII (mode 0), which writes the latch to the new mode.
					context.setNewEncoding(0);
					break;
				}
			}
		}
		finishEncoding(context, buffer);
	}

	@Override
	public int encodeChar(char c, StringBuilder buffer) {
		if (c == '\r') {
			buffer.append((char) 0x00);
		} else if (c == '*') {
			buffer.append((char) 0x01);
		} else if (c == '>') {
			buffer.append((char) 0x02);
		} else if (c == ' ') {
			buffer.append((char) 0x03);
		} else if (c >= '0' && c <= '9') {
			// Digits map to 4 to 13 and capitals to 14 to 39; for example, '5' gives 53-48+4 = 9.
			buffer.append((char) (c - 48 + 4));
		} else if (c >= 'A' && c <= 'Z') {
			buffer.append((char) (c - 65 + 14));
		} else {
			CharClassifier.throwIllegalCharacter(c);
			return 1;
		}
		return 1;
	}

	@Override
	public void finishEncoding(EncoderContext context, StringBuilder buffer) {
		context.updateSymbolInfo();
		int available = context.getSymbolInfo().getDataCapacity() - context.getCodewordCount();
		int count = buffer.length();
		// Moves the position back over the values still in the buffer, so those characters are
		// encoded again by the next mode.
		context.pos -= count;
		if (context.getRemainingCharacters() > 1 || available > 1 ||
				context.getRemainingCharacters() != available) {
			context.appendChar('\u00fe');
		}
		if (context.getNewEncoding() < 0) {
			context.setNewEncoding(0);
		}
	}

	@Override
	public int getEncodingMode() {
		return 3;
	}
}
